/*
 * onZoom reports a scale with x and y; onComplete signals the end.
 */
package com.dralaro.cai_lib.imageview;

public interface ZoomAnimationListener {
    public void onZoom(float scale, float x, float y);
    public void onComplete();
}
