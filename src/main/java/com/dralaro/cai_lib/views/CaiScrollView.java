/*
 * Reports this ScrollView's vertical position to an OnScrollListener, including the movement that
 * continues after the finger lifts. Each touch event reports and records the current scrollY in
 * lastScrollY. On ACTION_UP the handler starts polling every 5 ms. Each poll reports the position
 * and reschedules itself until two successive reads match, which means the scroll has come to
 * rest.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dralaro.cai_lib.tolls.Mlog;

public class CaiScrollView extends ScrollView {

	public CaiScrollView(Context context) {
		this(context, null);
	}

	public CaiScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CaiScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollListener onScrollListener;

	/**
	 * Last position seen by a touch event or a poll; polling stops once getScrollY() equals it.
	 */
	private int lastScrollY;

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Mlog.d("ScrollView  onTouchEvent");
		if (onScrollListener != null) {
			onScrollListener.onScroll(lastScrollY = this.getScrollY());
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// A fling keeps scrolling with no further touch events, so lifting the finger starts
			// the polling loop that follows it.
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Mlog.d("ScrollView  onInterceptTouchEvent");
		return super.onInterceptTouchEvent(ev);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int scrollY = CaiScrollView.this.getScrollY();
			// 此时的距离和记录下的距离不相等，在隔5毫秒给handler发送一个消息
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			// The listener is also called on the final poll, when the position no longer changes,
			// so it receives the resting position. Example: the view is at 820, then reads 840,
			// then 840 again; that reports 840 twice and stops.
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}
		};
	};

	public interface OnScrollListener {

		public void onScroll(int scrollY);
	}
}
