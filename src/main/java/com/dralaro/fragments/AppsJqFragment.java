/*
 * Builds the same kind of letter-indexed list, but without arguments or a search row. onCreate
 * only inflates the view and wires the letter bar, and nothing loads until a caller invokes init
 * with a type. Once OtherAppsAPI reports success, the items are sorted by sort key, counted per
 * letter and shown through a JQListAdapter. The adapter's own callback refreshes the list when it
 * reports data.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dralaro.adapters.JQListAdapter;
import com.dralaro.adapters.JQListAdapter.JQListIF;
import com.dralaro.apis.OtherAppsAPI;
import com.dralaro.apis.OtherAppsAPI.OtherAppsIF;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MySectionIndexer;
import com.dralaro.view.BladeView;
import com.dralaro.view.BladeView.OnItemClickListener;
import com.dralaro.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class AppsJqFragment extends Fragment implements OnClickListener {
	protected static final String TAG = null;
	private View mView;
	private PinnedHeaderListView mListView;
	private JQListAdapter mAdapter;
	private Context mContext;
	private MySectionIndexer mIndexer;
	private String[] sections = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private int[] counts;
	private List<AppInfo> cityList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		findView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView;
	}

	private void findView() {
		// Inflated without a parent, once in onCreate; onCreateView returns this same view.
		mView = getActivity().getLayoutInflater().inflate(R.layout.daolan_fragment_other_apps, null);
		mListView = (PinnedHeaderListView) mView.findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) mView.findViewById(R.id.mLetterListView);
		mLetterListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Before init has loaded data there is no indexer, and the list does not move.
				if (s != null && mIndexer != null) {
					// "*" is 0, "A" is 1 and "Z" is 26, the numbering of sections, used for counts too.
					int section = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(s);// 得到输入的是哪个字母
					int position = mIndexer.getPositionForSection(section);// 根据输入的字母得到一个数字
					if (position != -1) {
						mListView.setSelection(position);// 通过数字得到item并加载显示
					}
				}
			}
		});
	}

	/**
	 * Must be called after onCreate, since the callback uses mListView and mContext, which are set
	 * there. Each call starts a new load with a fresh cityList.
	 */
	public void init(int type) {
		cityList = new ArrayList<AppInfo>();
		new OtherAppsAPI(type, new OtherAppsIF() {

			@SuppressLint("UseSparseArrays")
			@Override
			public void hasData(boolean tag, List<AppInfo> data) {
				if (tag) {
					// String.compareTo sorts "*" before "A" to "Z", matching sections, so each
					// letter's items form one run. counts[i] ends as the size of the run for
					// sections[i].
					Collections.sort(data, new MyComparator());
					cityList.addAll(data);
					counts = new int[sections.length];
					for (AppInfo city : data) {
						String firstCharacter = city.getSortKey();
						int index = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(firstCharacter);
						counts[index]++;
					}
					if (mAdapter == null) {
						mIndexer = new MySectionIndexer(sections, counts);
						// When the adapter reports hasData true, the list is refreshed; false
						// leaves it unchanged.
						mAdapter = new JQListAdapter(cityList, mIndexer, mContext,
								new JQListIF() {

									@Override
									public void hasData(boolean hasData) {
										if (hasData) {
											mAdapter.notifyDataSetChanged();
										}
									}
								});
						mListView.setAdapter(mAdapter);
						mListView.setOnScrollListener(mAdapter);
					} else if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Compares sort keys with String.compareTo, so the order is case-sensitive and goes by UTF-16
	 * code unit.
	 */
	public class MyComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo c1, AppInfo c2) {
			return c1.getSortKey().compareTo(c2.getSortKey());
		}
	}
}
