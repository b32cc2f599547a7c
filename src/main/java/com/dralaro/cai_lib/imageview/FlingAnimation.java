/*
 * Decays a fling velocity step by step and reports each step's displacement to a listener. Each
 * update moves by velocity times currentTime/1000, so 16 at velocity 500 moves 8, then scales both
 * velocities by factor.
 */
package com.dralaro.cai_lib.imageview;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10.0f;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long currentTime) {
        float seconds = (currentTime) / 1000f;
        float distanceX = velocityX * seconds;
        float distanceY = velocityY * seconds;
        velocityX *= factor;
        velocityY *= factor;

        // Continues only while both axes exceed 10 in magnitude; with factor 0.95, a velocity of
        // 20 reaches 9.75 after 14 updates.
        boolean shouldContinue = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(distanceX, distanceY);
            if (!shouldContinue) {
                listener.onComplete();
            }
        }
        return shouldContinue;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
