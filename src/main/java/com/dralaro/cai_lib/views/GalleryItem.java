/*
 * A Gallery that skips its own fling scrolling and takes over horizontal drags from its children
 * once they move past a fixed distance. onInterceptTouchEvent records the X position on each down
 * event in mLastMotionX, then compares each move against it using mTouchSlop.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

import com.dralaro.cai_lib.tolls.Mlog;

public class GalleryItem extends Gallery {

    public GalleryItem(Context context) {
	super(context);
	ViewConfiguration conf = ViewConfiguration.get(getContext());
	mTouchSlop = conf.getScaledTouchSlop();
	// The scaled slop read just above is replaced, so the threshold is a fixed 10 pixels whatever
	// the screen density.
	mTouchSlop = 10;
	setStaticTransformationsEnabled(true);
    }

    public GalleryItem(Context context, AttributeSet attrs) {
	super(context, attrs);
	ViewConfiguration conf = ViewConfiguration.get(getContext());
	mTouchSlop = conf.getScaledTouchSlop();
	mTouchSlop = 10;
	setStaticTransformationsEnabled(true);
    }

    private float mLastMotionX;
    private int mTouchSlop;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	    float velocityY) {
	// Returning true without calling super consumes the fling, so the gallery's built-in fling
	// scroll does not run.
	return true;
    }

    private boolean isScrolingLeft(float x1, float x2) {
	return x2 > x1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

	final int action = ev.getAction();
	final float x = ev.getX();
	boolean xMoved = false;

	switch (action) {

	case MotionEvent.ACTION_CANCEL:
	    Mlog.d("ACTION_CANCEL");
	    break;
	case MotionEvent.ACTION_MASK:
	    Mlog.d("ACTION_MASK");
	    break;
	case MotionEvent.ACTION_UP:
	    Mlog.d("ACTION_UP");
	    break;
	case MotionEvent.ACTION_DOWN:
	    Mlog.d("ACTION_DOWN");
	    mLastMotionX = x;
	    Mlog.d("mLastMotionX = " + mLastMotionX);
	    break;

	case MotionEvent.ACTION_MOVE:
	    Mlog.d("ACTION_MOVE");
	    // The distance from the down position is cut to an int; for example, a down at 100 and a
	    // move to 88.5 give 11, which is over 10, so the gesture is intercepted.
	    int deltaX = (int) (mLastMotionX - x);
	    Mlog.d("deltaX = " + deltaX);
	    xMoved = Math.abs(deltaX) > mTouchSlop;
	    Mlog.d("xMoved = " + xMoved);
	    if (xMoved) {
		Mlog.d("ACTION_UP22");
		// Returning true intercepts the gesture, so its later events go to this gallery's
		// onTouchEvent instead of the child.
		return true;
	    }
	    break;
	}

	return false;
    }

}
