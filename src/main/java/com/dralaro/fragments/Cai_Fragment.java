package com.dralaro.fragments;

import android.support.v4.app.Fragment;

/**
 * The scroll hook does nothing here unless a subclass overrides it.
 */
public class Cai_Fragment extends Fragment {
	/**
	 * 判断是否停止listview的fling事件
	 * 
	 * @param signal
	 *            true滚动 false 停止滚动
	 */
	public void setListScroll(boolean signal) {
	}
}
