package com.dralaro.cai_lib.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView。xml中写在本控件上的GridView属性（列数等）作用于内部的GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		// 属性中的id属于外层控件，内部GridView不能重复
		gv.setId(View.NO_ID);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gv = getRefreshableView();
		Adapter adapter = gv.getAdapter();
		if (adapter == null || adapter.isEmpty() || gv.getChildCount() == 0) {
			return true;
		}
		return gv.getFirstVisiblePosition() == 0 && gv.getChildAt(0).getTop() >= gv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gv = getRefreshableView();
		Adapter adapter = gv.getAdapter();
		if (adapter == null || adapter.isEmpty() || gv.getChildCount() == 0) {
			return true;
		}
		int lastIndex = gv.getChildCount() - 1;
		return gv.getLastVisiblePosition() == adapter.getCount() - 1
				&& gv.getChildAt(lastIndex).getBottom() <= gv.getHeight() - gv.getPaddingBottom();
	}
}
