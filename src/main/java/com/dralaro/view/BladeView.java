/*
 * Vertical letter index drawn as 27 equal rows: a star, then A to Z. onDraw sizes the text to fit
 * both a row and the view width. onTouchEvent maps the touch y to a row and stores it in choose.
 * The listener is called only when that row changes. Lifting or cancelling resets choose, so the
 * same letter can be reported again on the next touch.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: "*" and A to Z stacked top to bottom. Touching or sliding over a letter reports it
 * once to the listener.
 */
public class BladeView extends View {

	private static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private OnItemClickListener mOnItemClickListener;
	private Paint mPaint = new Paint();
	/**
	 * Index of the last reported letter, or -1 when no finger is down.
	 */
	private int choose = -1;

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// 80% of the smaller of row height and width keeps letters inside both. For example, 540
		// px high and 40 px wide gives 20 px rows and 16 px text.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits 20% of a row above that row's bottom; in the example, row 0 draws
			// at 20 - 4 = 16 px.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			// Returning true for every event keeps the view receiving the rest of the gesture.
			return true;
		}
		// The letter under the finger; a slide reports each new letter once.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index >= 0 && index < LETTERS.length && index != choose) {
			choose = index;
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(LETTERS[index]);
			}
		}
		return true;
	}
}
