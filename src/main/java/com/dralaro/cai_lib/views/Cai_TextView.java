/*
 * Draws its own text one character at a time instead of relying on TextView's layout. A line wraps
 * at '\n' or when the next character would not fit in the width minus horizontal padding. Lines
 * are spaced by spacing, 8 dip converted to px by default. After drawing, it sets its height to
 * fit the number of lines used.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.CCM_Dip_Px;
import com.dralaro.cai_lib_tolls.R;

public class Cai_TextView extends TextView {

	private String text;

	private float textShowWidth;

	private int spacing = CCM_Dip_Px.dip2px(getContext(), 8);

	private int color_2 = getResources().getColor(R.color.huise);
	
	private Paint paint = new Paint();

	public Cai_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// paint does the drawing, so its color must follow setTextColor.
		paint.setColor(color);
	};

	/**
	 * Value in pixels, added between successive lines; it takes effect at the next onDraw.
	 */
	public void setLineSpacing(int spacing) {
		this.spacing = spacing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// 设置相关属性
		paint.setTextSize(getTextSize());
		paint.setAntiAlias(true);

		// 实际占用的宽度 = 设置的宽度 - paddingLeft - paddingRight
		textShowWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		// 保存行数
		int lineCount = 0;
		
		// 已经画的宽度
		float drawedWidth = 0;

		float charWidth = 0;

		// 获取将要画的文字
		text = getText().toString();

		if (text != null) {

			// 转成字符数组（由于paint中有相关方法）
			final char[] textCharArray = text.toCharArray();

			for (int i = 0; i < textCharArray.length; i++) {

				// 计算text中的每个字符的长度
				charWidth = paint.measureText(
						textCharArray, i, 1);
				

				// 如果文本中是换行符则换行
				if (textCharArray[i] == '\n') {
					lineCount++;

					// 置为0，为了下面保证下一行从最开始画，即paddingLeft .
					drawedWidth = 0;

				} else {

					// 是否画得足够长
					if (textShowWidth - drawedWidth < charWidth) {

						// 没画完来画下一行
						lineCount++;

						// 置为0，为了下面保证下一行从最开始画，即paddingLeft .
						drawedWidth = 0;
					}

					// 逐个字符绘制
					if (lineCount == 0) {
						
						// The first line's baseline is textSize + paddingTop + 2, which is the
						// general formula below with lineCount 0.
						canvas.drawText(textCharArray, i, 1, getPaddingLeft()
								+ drawedWidth, getTextSize() + getPaddingTop()
								+ 2, paint);
					} else {

						float x = getPaddingLeft() + drawedWidth;

						// drawText的y为基线位置，所以要加上一个textSize
						float y = lineCount * (getTextSize() + spacing)
								+ getTextSize() + 2;

						canvas.drawText(textCharArray, i, 1, x, y
								+ getPaddingTop(), paint);
					}
					// 记录已画的宽度
					drawedWidth += charWidth;

				}

			}

			// text高度 = （行数 + 1） * （textSize + spacing）+ getPaddingBottom() +
			// getPaddingTop()
			setHeight((lineCount + 1) * ((int) getTextSize() + spacing)
					+ getPaddingBottom() + getPaddingTop());
		}
	}
}
