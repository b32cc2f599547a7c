/*
 * Shows a fixed layout with no data or listeners of its own.
 */
package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;

public class ShouCangFragment extends Fragment {

	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mlog.d("shoucang");
		findView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mView;
	}

	/**
	 * The layout is inflated once from onCreate with no parent, and onCreateView returns that same
	 * view instance each time.
	 */
	private void findView() {
		mView = getActivity().getLayoutInflater().inflate(
				R.layout.daolan_fragment_shoucang, null);
	}

}
