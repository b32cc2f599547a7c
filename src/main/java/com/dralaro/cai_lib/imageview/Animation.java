/*
 * One step of an animation on a GestureImageView; FlingAnimation returns true while it should
 * continue.
 */
package com.dralaro.cai_lib.imageview;

public interface Animation {
    public boolean update(GestureImageView view, long currentTime);
}
