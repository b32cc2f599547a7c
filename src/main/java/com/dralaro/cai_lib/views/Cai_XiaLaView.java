/*
 * Slide-out panel moved by changing the top margin of rl between initHeight (closed, read from the
 * layout) and minHeight = initHeight - scrollRange (open). Touches on the handle go to onTouch and
 * then to the GestureDetector. Dragging moves the margin by each scroll distance, and a tap
 * animates toward the other end. On ACTION_UP, the target end depends on how far the panel has
 * moved past a quarter of the range. AsynMove animates the margin in SPEED px steps and, when
 * done, sets isOpen and the handle image. initChangeTextView must run before any touch, since it
 * sets rl, handle and both bounds.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.cai_lib_tolls.R;

public class Cai_XiaLaView implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private Context context;

	/**
	 * Milliseconds between animation steps.
	 */
	private static final int sleep_time = 5;
	/**
	 * Pixels per animation step; callers pass it positive to close (margin grows) or negative to
	 * open.
	 */
	private static final int SPEED = 30;

	private RelativeLayout rl;
	private ImageView handle;
	private TextView tv_content;

	/**
	 * Total margin travel in pixels between closed and open.
	 */
	private int scrollRange = 500;
	private int initHeight;
	private int minHeight;

	/**
	 * Changed only when an AsynMove finishes; onTouch uses it to choose which threshold applies.
	 */
	private boolean isOpen = false;

	private int mScrollY = 0;

	private GestureDetector mGestureDetector;

	public Cai_XiaLaView(Context context) {
		this.context = context;
	}

	/**
	 * 加载面板并挂上把手的触摸监听；返回的View由调用方加到界面上
	 */
	public View initChangeTextView(String text) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.view_xiala, null);
		rl = (RelativeLayout) view.findViewById(R.id.rl);

		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl
				.getLayoutParams();
		// The closed position is whatever top margin the layout declares.
		initHeight = layoutParams.topMargin;
		minHeight = initHeight - scrollRange;

		mGestureDetector = new GestureDetector(this);
		// A detected long press would stop further scroll callbacks, so it is disabled to let slow
		// drags keep moving the panel.
		mGestureDetector.setIsLongpressEnabled(false);

		handle = (ImageView) view.findViewById(R.id.iv_handle);
		handle.setOnTouchListener(this);

		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(text);
		return view;
	}

	private void doScrolling(float distanceY) {

		// mScrollY adds up every distanceY since the last ACTION_UP; the margin moves by this
		// call's distanceY only, so the panel follows the finger.
		mScrollY += distanceY;

		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl
				.getLayoutParams();

		// distanceY is positive when the finger moves up, so dragging up 20 px lowers the margin
		// by 20 and opens the panel.
		layoutParams.topMargin -= distanceY;

		// 上边距限制在minHeight与initHeight之间
		if (layoutParams.topMargin >= initHeight) {
			layoutParams.topMargin = initHeight;
		} else if (layoutParams.topMargin <= minHeight) {
			layoutParams.topMargin = minHeight;
		}

		Log.d("com.test", "doScrolling" + " -----" + layoutParams.topMargin);
		rl.setLayoutParams(layoutParams);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// 接受按下，后续的移动和抬起才会送到把手
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("com.test", "onScroll >>>>>> " + distanceY);
		// 移动
		doScrolling(distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("com.test", "onSingleTapUp");
		// 单击 切换开闭
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl
				.getLayoutParams();
		Log.d("com.test", "now topM = " + layoutParams.topMargin);

		// At or past the closed end the panel opens; from any other position it closes.
		if (layoutParams.topMargin >= initHeight) {
			new AsynMove().execute(-SPEED);
		} else {
			new AsynMove().execute(SPEED);
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (MotionEvent.ACTION_UP == event.getAction()) {
			mScrollY = 0;

			// up时设置底部栏的位置
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl
					.getLayoutParams();

			int topM = layoutParams.topMargin;

			// 在up时判断最终应处于什么位置

			if (isOpen) {
				// 当前是打开的
				if (topM > minHeight + (scrollRange / 4)) {
					// 需要全闭
					new AsynMove().execute(SPEED);
				} else {
					// 需要全开
					new AsynMove().execute(-SPEED);
				}
			} else {
				// 当前是关闭的
				if (topM < initHeight - (scrollRange / 4)) {
					// 需要全开
					new AsynMove().execute(-SPEED);
				} else {
					// 需要全闭
					new AsynMove().execute(SPEED);
				}
			}
		}
		// Every event, including ACTION_UP, still reaches the detector so taps and scrolls are
		// recognized.
		return mGestureDetector.onTouchEvent(event);
	}

	private void changehandleBg(boolean isOpen) {
		if (isOpen) {
			handle.setImageResource(R.drawable.more_bt_down);
		} else {
			handle.setImageResource(R.drawable.more_bt_up);
		}
	}

	/**
	 * Steps are timed in the background; onProgressUpdate applies each one on the UI thread.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			// Step count is scrollRange / |speed| rounded up, enough to cross the whole range:
			// scrollRange 500 with speed 30 gives 17 steps, 5 ms apart. The speed must not be zero.
			if (scrollRange % Math.abs(params[0]) == 0)
				times = scrollRange / Math.abs(params[0]);
			else
				times = scrollRange / Math.abs(params[0]) + 1;

			for (int i = 0; i < times; i++) {
				publishProgress(params[0]);
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// A zero step signals that the movement is done, so the final state is computed from
			// where the margin ended.
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl
					.getLayoutParams();
			// 向关闭方向移动
			if (values[0] > 0) {
				// Clamping means steps beyond the end do nothing, so the rounded-up step count
				// never overshoots.
				layoutParams.topMargin = Math.min(layoutParams.topMargin
						+ values[0], initHeight);
				rl.setLayoutParams(layoutParams);
			}
			// 向打开方向移动
			else if (values[0] < 0) {
				layoutParams.topMargin = Math.max(layoutParams.topMargin
						+ values[0], minHeight);
				rl.setLayoutParams(layoutParams);
			} else {// 更改handle的背景
				// The panel counts as open only if it ended exactly at minHeight.
				if (layoutParams.topMargin == minHeight)
					isOpen = true;
				else
					isOpen = false;
				changehandleBg(isOpen);
			}
		}
	}
}
