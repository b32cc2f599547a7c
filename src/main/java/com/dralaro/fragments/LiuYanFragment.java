/*
 * Shows the daolan_fragment_liuyan layout. onCreate logs and then inflates the layout without a
 * parent, and onCreateView returns that same view each time.
 */
package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.R;

public class LiuYanFragment extends Fragment {
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mlog.d("liuyan");
		findView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView;
	}

	private void findView() {
		// Built once per fragment instance in onCreate, not on each onCreateView call.
		mView = this.getActivity().getLayoutInflater()
				.inflate(R.layout.daolan_fragment_liuyan, null);

	}

}
