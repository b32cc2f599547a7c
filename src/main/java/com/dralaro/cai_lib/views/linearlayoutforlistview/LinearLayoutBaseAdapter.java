package com.dralaro.cai_lib.views.linearlayoutforlistview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * MyLinearLayoutForListView的适配器。保存调用方的列表引用：改动列表后调用notifyDataSetChanged重建各行。
 */
public abstract class LinearLayoutBaseAdapter {
	private List<? extends Object> list;
	private MyLinearLayoutForListView.MNotifyDataSetChangedIF changedIF;

	public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 第position行的控件
	 */
	public abstract View getView(int position);

	public void setNotifyDataSetChangedIF(MyLinearLayoutForListView.MNotifyDataSetChangedIF changedIF) {
		this.changedIF = changedIF;
	}

	public void notifyDataSetChanged() {
		if (changedIF != null) {
			changedIF.changed();
		}
	}
}
