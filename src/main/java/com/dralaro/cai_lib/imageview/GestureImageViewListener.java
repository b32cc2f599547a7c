/*
 * Callbacks carrying a touch point, a position and a scale factor.
 */
package com.dralaro.cai_lib.imageview;

public interface GestureImageViewListener {
    public void onTouch(float x, float y);
    public void onPosition(float x, float y);
    public void onScale(float scale);
}
