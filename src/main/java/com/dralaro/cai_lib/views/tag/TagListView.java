package com.dralaro.cai_lib.views.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.cai_lib.tolls.CCM_Dip_Px;

import java.util.List;

/**
 * 标签流式排列，一行放不下时换行。标签样式先设置、后setTags也会生效。
 */
public class TagListView extends ViewGroup {
	private int tagBackgroundRes;
	private int tagTextColor = Color.DKGRAY;
	private OnTagClickListener onTagClickListener;
	private int spacing;

	public TagListView(Context context) {
		super(context);
		spacing = CCM_Dip_Px.dip2px(context, 8);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = CCM_Dip_Px.dip2px(context, 8);
	}

	/**
	 * 用这些标签替换现有的全部标签
	 */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (Tag tag : tags) {
			addTag(tag);
		}
	}

	private void addTag(final Tag tag) {
		final TextView tv = new TextView(getContext());
		int h = CCM_Dip_Px.dip2px(getContext(), 10);
		int v = CCM_Dip_Px.dip2px(getContext(), 5);
		tv.setPadding(h, v, h, v);
		tv.setSingleLine(true);
		tv.setText(tag.getTitle());
		applyStyle(tv);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onTagClickListener != null) {
					onTagClickListener.onTagClick(tv, tag);
				}
			}
		});
		addView(tv);
	}

	private void applyStyle(TextView tv) {
		tv.setTextColor(tagTextColor);
		if (tagBackgroundRes != 0) {
			tv.setBackgroundResource(tagBackgroundRes);
		} else {
			// 没有指定背景时画一个圆角边框
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(CCM_Dip_Px.dip2px(getContext(), 4));
			bg.setStroke(1, tagTextColor);
			tv.setBackgroundDrawable(bg);
		}
	}

	private void applyStyleToAll() {
		for (int i = 0; i < getChildCount(); i++) {
			applyStyle((TextView) getChildAt(i));
		}
	}

	/**
	 * 标签背景（drawable资源id）
	 */
	public void setTagViewBackgroundRes(int resId) {
		tagBackgroundRes = resId;
		applyStyleToAll();
	}

	/**
	 * 标签文字颜色（颜色值，不是资源id）
	 */
	public void setTagViewTextColorRes(int color) {
		tagTextColor = color;
		applyStyleToAll();
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth),
				widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {
				height += lineHeight + spacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? spacing : 0) + w;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
						widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	public interface OnTagClickListener {
		void onTagClick(TextView tagView, Tag tag);
	}
}
