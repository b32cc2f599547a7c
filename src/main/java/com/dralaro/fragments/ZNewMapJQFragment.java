package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.data.JQTool;
import com.dralaro.smart_baotuquanhuadenghui.MapJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;

/**
 * 语音导览 tab of the new scenic-area home: a button that makes sure the site's offline data is
 * there (JQTool) and then opens MapJQActivity as the "带我游" entry of MainJQActivity does.
 */
@SuppressLint("ValidFragment")
public class ZNewMapJQFragment extends Fragment implements View.OnClickListener {

	private String appId;
	private String title;

	public ZNewMapJQFragment() {
	}

	/**
	 * Both are kept in the arguments too, for the copy that the system restores.
	 */
	public ZNewMapJQFragment(String appId, String title) {
		this.appId = appId;
		this.title = title;
		Bundle args = new Bundle();
		args.putString("appId", appId);
		args.putString("title", title);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appId = getArguments().getString("appId");
		title = getArguments().getString("title");
		View view = inflater.inflate(R.layout.fragment_znew_map_jq, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		view.findViewById(R.id.bn_go).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The home screen's data belongs to the current site, Values.DS.
		AppInfo appInfo = new AppInfo();
		appInfo.setId(appId);
		appInfo.setAppKey(Values.DS);
		appInfo.setTitle(title);
		new JQTool(getActivity(), appInfo, new JQTool.OnBack() {
			@Override
			public void hasDate(boolean has) {
				if (has) {
					Intent intent = new Intent(getActivity(), MapJQActivity.class);
					intent.putExtra("enterType", 3);
					intent.putExtra("appId", appId);
					intent.putExtra("title", title);
					intent.putExtra("animType", 2);
					startActivity(intent);
				}
			}
		});
	}
}
