/*
 * Two buttons on the trip tab each start one activity: the planner for bn_xc_ok, and the
 * saved-trip list otherwise.
 */
package com.dralaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.XingChengActivity;
import com.dralaro.smart_baotuquanhuadenghui.XingChengListActivity;

/**
 * 行程 tab of the new city home: leads to the trip planner (XingChengActivity) and to the saved
 * trips (XingChengListActivity).
 */
public class ZNewXingChengFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_znew_xingcheng, container, false);
		view.findViewById(R.id.bn_xc_ok).setOnClickListener(this);
		view.findViewById(R.id.ib_xingcheng_guanli).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only bn_xc_ok and ib_xingcheng_guanli get this listener, so the else branch is reached
		// only for the management button.
		if (v.getId() == R.id.bn_xc_ok) {
			startActivity(new Intent(getActivity(), XingChengActivity.class));
		} else {
			startActivity(new Intent(getActivity(), XingChengListActivity.class));
		}
	}
}
