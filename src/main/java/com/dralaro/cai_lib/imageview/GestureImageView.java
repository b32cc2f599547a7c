/*
 * Adds no behavior to ImageView; both constructors only pass through, and the two-argument one
 * lets it be inflated from layout XML.
 */
package com.dralaro.cai_lib.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 手势图片控件，Animation.update的作用对象
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
