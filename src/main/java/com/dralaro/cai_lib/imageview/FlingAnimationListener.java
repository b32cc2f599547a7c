/*
 * Receives FlingAnimation's per-step displacement, then onComplete on the stopping step.
 */
package com.dralaro.cai_lib.imageview;

public interface FlingAnimationListener {
    public void onMove(float distanceX, float distanceY);
    public void onComplete();
}
