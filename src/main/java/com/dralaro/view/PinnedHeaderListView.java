package com.dralaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.smart_baotuquanhuadenghui.R;

/**
 * A ListView that keeps the section title of its first visible row pinned at the top. It builds
 * its own header, a TextView with id group_title, which the adapter fills.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0 gone, 1 visible, 2 pushed up by the next section */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter mAdapter;
	private TextView mHeaderView;
	private boolean mHeaderViewVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setId(R.id.group_title);
		mHeaderView.setBackgroundColor(Color.LTGRAY);
		mHeaderView.setPadding(20, 6, 20, 6);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		configureHeaderView(getFirstVisiblePosition());
	}

	/**
	 * Called from the adapter's onScroll with the first visible row.
	 */
	public void configureHeaderView(int position) {
		if (mAdapter == null || getCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		int width = mHeaderView.getMeasuredWidth();
		int height = mHeaderView.getMeasuredHeight();
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			mHeaderView.layout(0, 0, width, height);
			mHeaderViewVisible = true;
			break;
		case 2:
			// The last row of a section pushes the header up as it scrolls out.
			View firstView = getChildAt(0);
			int y = 0;
			if (firstView != null && firstView.getBottom() < height) {
				y = firstView.getBottom() - height;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, 255 * (height + y) / Math.max(height, 1));
			mHeaderView.layout(0, y, width, height + y);
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
