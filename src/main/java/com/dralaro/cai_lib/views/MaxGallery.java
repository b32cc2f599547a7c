/*
 * Replaces Gallery's fling scrolling with a single D-pad key press, so one fling moves the
 * selection by at most one item.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次快速滑动只翻一项的Gallery
 */
public class MaxGallery extends Gallery {

	public MaxGallery(Context context) {
		super(context);
	}

	public MaxGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑看下一项，向右滑看上一项，都只移动一项
		int keyCode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A rightward finger movement sends DPAD_LEFT; any other fling, including one with a null
		// event, sends DPAD_RIGHT, and returning true marks the fling as consumed.
		onKeyDown(keyCode, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e1 != null && e2 != null && e2.getX() > e1.getX();
	}
}
