/*
 * Drives the slide-back gesture on the android.R.id.content view from dispatchTouchEvent. downX,
 * downY, edgeTouch and sliding carry one gesture's state from ACTION_DOWN through MOVE to UP or
 * CANCEL. Once sliding starts, events stop reaching the page's views, and on release either
 * slideOut or a reset animation takes over.
 */
package com.dralaro.style;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dralaro.cai_lib.tolls.CCM_Dip_Px;

/**
 * 可滑动返回的页面基类：从屏幕左边缘向右滑动，页面随手指移动，松开时超过三分之一宽度即返回，否则复位。
 */
public abstract class StyleSlidingBackAnimActivity extends StyleAnimActivity {

	/** 从左边缘多宽的范围内按下才开始滑动返回（dp） */
	private static final int EDGE_DP = 30;

	private float downX, downY;
	private boolean edgeTouch = false;
	private boolean sliding = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = findViewById(android.R.id.content);
		// dx is measured from the last ACTION_DOWN; on ACTION_DOWN itself it is stale and unused.
		float dx = ev.getRawX() - downX;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			edgeTouch = downX < CCM_Dip_Px.dip2px(this, EDGE_DP);
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding starts once an edge press has moved right past the touch slop and further
			// sideways than vertically. With a slop of 24px, moving 30px right and 10px down
			// starts it, while 30px right and 40px down does not.
			if (edgeTouch && !sliding && dx > ViewConfiguration.get(this).getScaledTouchSlop()
					&& dx > Math.abs(ev.getRawY() - downY)) {
				sliding = true;
				// The page now follows the finger, so its views get a cancel instead of the rest.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (sliding) {
				// Math.max stops the page from moving left of its place when the finger goes back
				// past the start.
				content.setTranslationX(Math.max(0, dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			edgeTouch = false;
			if (sliding) {
				sliding = false;
				// Only a release past a third of the width closes the page; integer division gives
				// 360px for a 1080px view. A CANCEL always springs back.
				if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						&& dx > content.getWidth() / 3) {
					slideOut(content);
				} else {
					// animate() returns the view's single ViewPropertyAnimator, so the listener
					// left by slideOut is cleared here; otherwise it would call onBackPressed
					// after this reset.
					content.animate().translationX(0).setListener(null);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void slideOut(final View content) {
		content.animate().translationX(content.getWidth()).setDuration(200)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						onBackPressed();
						// onBackPressed can leave the page open, for instance when a subclass
						// overrides it; in that case the view is moved back instead.
						if (isFinishing()) {
							// The page has already slid away, so no closing animation.
							overridePendingTransition(0, 0);
						} else {
							content.setTranslationX(0);
						}
					}
				});
	}
}
