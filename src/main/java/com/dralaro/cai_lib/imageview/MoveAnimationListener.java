/*
 * Single callback receiving an x, y coordinate pair for a move.
 */
package com.dralaro.cai_lib.imageview;

public interface MoveAnimationListener {
    public void onMove(float x, float y);
}
