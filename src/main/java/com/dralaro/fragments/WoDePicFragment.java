package com.dralaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dralaro.adapters.LoctionPicAdapter;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 我的图片: the pictures this phone took or uploaded, which the camera and the upload screen
 * keep in the "pic" folder, newest first. setData reloads the folder.
 */
public class WoDePicFragment extends Fragment {

	private List<String> paths = new ArrayList<String>();
	private LoctionPicAdapter adapter;
	private TextView tv_tisi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daolan_activity_loction_pic, container, false);
		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		tv_tisi = (TextView) view.findViewById(R.id.tv_tisi);
		tv_tisi.setText(R.string.str_noData);
		adapter = new LoctionPicAdapter(getActivity(), paths);
		((GridView) view.findViewById(R.id.gv_pic)).setAdapter(adapter);
		setData();
		return view;
	}

	public void setData() {
		// The pager may select this page before its view exists; onCreateView loads it then.
		if (adapter == null) {
			return;
		}
		paths.clear();
		File[] files = new File(Values.SDCARD_FILE("pic")).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
			});
			for (File file : files) {
				if (file.isFile()) {
					paths.add(file.getPath());
				}
			}
		}
		tv_tisi.setVisibility(paths.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
}
