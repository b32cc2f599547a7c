/*
 * Shows every item of a LinearLayoutBaseAdapter as a plain child view of this LinearLayout, with
 * no recycling. setAdapter registers changedIF with the adapter, clears the children and calls
 * bindView. When the adapter later calls changed(), the same clear-and-rebind happens. Each row
 * gets a click listener that passes its view, item and position to the OnItemClickListener, which
 * is read when the click happens.
 */
package com.dralaro.cai_lib.views.linearlayoutforlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 类描述：实现Gridview类似的
 */
public class MyLinearLayoutForListView extends LinearLayout {
    private LinearLayoutBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MyLinearLayoutForListView(Context context) {
	super(context);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /**
     * 设置adapter
     * 
     * @param adapter
     */
    public void setAdapter(LinearLayoutBaseAdapter adapter) {
	this.adapter = adapter;
	// The adapter must not be null here, because this call runs before bindView's null check.
	adapter.setNotifyDataSetChangedIF(changedIF);
	// 换adapter时先去掉旧adapter的行
	removeAllViews();
	bindView();
    }

    /**
     * 设置监听器
     * 
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
	this.onItemClickListener = onItemClickListener;
    }

    /**
     * 绑定view
     */
    private void bindView() {

	if (adapter != null) {
	    // Children are only appended here. Old ones must be removed first, as changed() and
	    // setAdapter do, or rows would repeat.
	    for (int i = 0; i < adapter.getCount(); i++) {
		final View v = adapter.getView(i);
		final int position = i;
		final Object item = adapter.getItem(i);
		// The item and position are fixed when the row is bound, so a click reports the values
		// from the last rebind. The listener field is read at click time, so it can be set before
		// or after the adapter.
		v.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
			if (onItemClickListener != null) {
			    onItemClickListener.onItemClicked(v, item, position);
			}

		    }
		});
		addView(v);
	    }
	}

    }

    // adapter数据改变动作
    public MNotifyDataSetChangedIF changedIF = new MNotifyDataSetChangedIF() {

	@Override
	public void changed() {
	    removeAllViews();
	    bindView();
	}
    };

    public interface OnItemClickListener {
	public void onItemClicked(View view, Object obj, int position);
    }

    /**
     * The adapter calls changed() to make this layout drop all rows and build them again from the
     * current data.
     */
    public interface MNotifyDataSetChangedIF {

	public void changed();
    }

}
