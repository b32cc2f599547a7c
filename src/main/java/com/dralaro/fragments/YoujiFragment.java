/*
 * Inflates the daolan_fragment_youji layout in onCreate and finds its ListView. onCreateView
 * returns that prebuilt view. The inner adapter reports no items.
 */
package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;

/**
 * 游记
 */
public class YoujiFragment extends Fragment {

	private View mView;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mlog.d("youji");
		// Must run before onCreateView returns mView; getActivity is available here because the
		// fragment is already attached.
		findView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return mView;
	}

	private void findView() {

		mView = getActivity().getLayoutInflater().inflate(R.layout.daolan_fragment_youji, null);

		mListView = (ListView) mView.findViewById(R.id.lv_youji);

	}

	/**
	 * Reports a count of zero, so a list backed by it shows no rows and never calls getView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}
}
