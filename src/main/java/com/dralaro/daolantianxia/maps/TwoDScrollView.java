package com.dralaro.daolantianxia.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可横向和纵向同时拖动、甩动的滚动容器。子视图叠放在左上角，按自身尺寸测量（可大于本视图），
 * 滚动范围取最大的子视图。
 */
public class TwoDScrollView extends FrameLayout {
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTwoDScrollView();
	}

	public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTwoDScrollView();
	}

	private void initTwoDScrollView() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 子视图不受本视图大小限制：固定尺寸按固定尺寸，其余按内容测量。
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		child.measure(childSpec(lp.width), childSpec(lp.height));
	}

	private int childSpec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	/** 子视图的最大宽度；刚加入还未测量的子视图取布局参数中的尺寸 */
	private int getContentWidth() {
		int w = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getLayoutParams().width >= 0 ? child.getLayoutParams().width : child.getMeasuredWidth();
			w = Math.max(w, cw);
		}
		return w;
	}

	private int getContentHeight() {
		int h = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int ch = child.getLayoutParams().height >= 0 ? child.getLayoutParams().height : child.getMeasuredHeight();
			h = Math.max(h, ch);
		}
		return h;
	}

	private int getMaxScrollX() {
		return Math.max(0, getContentWidth() - getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, getContentHeight() - getHeight());
	}

	/**
	 * 滚动位置限制在内容范围内。
	 */
	@Override
	public void scrollTo(int x, int y) {
		x = Math.max(0, Math.min(x, getMaxScrollX()));
		y = Math.max(0, Math.min(y, getMaxScrollY()));
		if (x != getScrollX() || y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	public void smoothScrollTo(int x, int y) {
		x = Math.max(0, Math.min(x, getMaxScrollX()));
		y = Math.max(0, Math.min(y, getMaxScrollY()));
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		postInvalidate();
	}

	public void fling(int velocityX, int velocityY) {
		mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getMaxScrollX(), 0,
				getMaxScrollY());
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 手指移动超过 touchSlop 时截获事件，拖动从子视图（如标记）上开始也能滚动地图；两指时也截获。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop
					|| Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);
			mLastMotionX = x;
			mLastMotionY = y;
			scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int vx = (int) mVelocityTracker.getXVelocity();
			int vy = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(vx) > mMinimumVelocity || Math.abs(vy) > mMinimumVelocity) {
				fling(-vx, -vy);
			}
			releaseTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			releaseTracker();
			break;
		}
		return true;
	}

	private void releaseTracker() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
