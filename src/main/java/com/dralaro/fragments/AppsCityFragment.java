/*
 * Shows an indexed list of AppInfo items that OtherAppsAPI loads for the given type, with a letter
 * bar that jumps to a letter's first item and a search row. onCreate reads type and isNew from the
 * arguments, builds the view in findView, then starts the load in init; onCreateView only returns
 * that view. On a successful load the items are sorted, counted per letter and handed to a
 * MySectionIndexer and a CityListAdapter. Only then does the search row get a click listener.
 */
package com.dralaro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.adapters.CityListAdapter;
import com.dralaro.apis.OtherAppsAPI;
import com.dralaro.apis.OtherAppsAPI.OtherAppsIF;
import com.dralaro.smart_baotuquanhuadenghui.AppsSeachActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MySectionIndexer;
import com.dralaro.view.BladeView;
import com.dralaro.view.BladeView.OnItemClickListener;
import com.dralaro.view.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lint is silenced for the constructor that takes type and isNew; it also keeps them in the
 * arguments, from which a fragment that the system restores reads them.
 */
@SuppressLint("ValidFragment")
public class AppsCityFragment extends Fragment implements OnClickListener {
	protected static final String TAG = null;
	private View mView;
	private PinnedHeaderListView mListView;
	private CityListAdapter mAdapter;
	private Context mContext;
	private MySectionIndexer mIndexer;
	private String[] sections = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Indexes here match sections: "*" at 0, "A" at 1 and "Z" at 26. The per-letter counts and the
	 * letter bar both use this numbering.
	 */
	private static final String ALL_CHARACTER = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private int[] counts;
	private List<AppInfo> cityList;
	private int type;
	private TextView tv_search;
	private LinearLayout ll_search;
	private boolean isNew;

	/**
	 * The system uses this constructor when it re-creates the fragment, and type and isNew then
	 * come only from the saved arguments.
	 */
	public AppsCityFragment() {
	}

	public AppsCityFragment(int type, boolean isNew) {
		this.type = type;
		this.isNew = isNew;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putBoolean("isNew", isNew);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required, as the two-argument constructor sets them; getArguments()
		// returns null otherwise.
		type = getArguments().getInt("type");
		isNew = getArguments().getBoolean("isNew");
		mContext = getActivity();
		// findView must run first, because the load callback uses mListView and ll_search, which
		// findView sets.
		findView();
		init(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView;
	}

	private void findView() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.daolan_fragment_other_apps, null);
		ll_search = (LinearLayout) mView.findViewById(R.id.ll_search);
		tv_search = (TextView) mView.findViewById(R.id.tv_search);
		// type 1 gets the str_search_city hint; every other value gets str_search_jq.
		if (type == 1) {
			tv_search.setText(R.string.str_search_city);
		} else {
			tv_search.setText(R.string.str_search_jq);
		}
		mListView = (PinnedHeaderListView) mView.findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) mView.findViewById(R.id.mLetterListView);
		mLetterListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				// Before a successful load there is no indexer, and the list does not move.
				if (s != null && mIndexer != null) {
					// A position of -1 means that letter has no items, so the list does not
					// move.
					int section = ALL_CHARACTER.indexOf(s);// 得到输入的是哪个字母
					int position = mIndexer.getPositionForSection(section);// 根据输入的字母得到一个数字
					if (position != -1) {
						mListView.setSelection(position);// 通过数字得到item并加载显示

					}
				}
			}
		});
	}

	private void init(int type) {
		cityList = new ArrayList<AppInfo>();
		new OtherAppsAPI(type, new OtherAppsIF() {

			@SuppressLint("UseSparseArrays")
			@Override
			public void hasData(boolean tag, List<AppInfo> data) {
				if (tag) {
					// String.compareTo puts "*" before "A" to "Z", the order of sections, so each
					// letter's items form one run. Example: keys B, A, B sort to A, B, B and give
					// counts[1] = 1 and counts[2] = 2.
					Collections.sort(data, new MyComparator());
					cityList.addAll(data);
					counts = new int[sections.length];
					for (AppInfo city : data) {
						String firstCharacter = city.getSortKey();
						int index = ALL_CHARACTER.indexOf(firstCharacter);
						counts[index]++;
					}
					// The indexer and the adapter are made only once; a later load just refreshes
					// the adapter.
					if (mAdapter == null) {
						mIndexer = new MySectionIndexer(sections, counts);
						mAdapter = new CityListAdapter(cityList, mIndexer, mContext, isNew);
						mListView.setAdapter(mAdapter);
						mListView.setOnScrollListener(mAdapter);
					} else if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// The search row gets this fragment as its click listener only after a
					// successful load.
					ll_search.setOnClickListener(AppsCityFragment.this);
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			Intent intent = new Intent(mContext, AppsSeachActivity.class);
			// The whole loaded list goes along as a Serializable extra, so every AppInfo in it
			// must be serializable.
			intent.putExtra("list", (Serializable) cityList);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Orders by UTF-16 code units and is case-sensitive, since it uses String.compareTo.
	 */
	public class MyComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo c1, AppInfo c2) {
			return c1.getSortKey().compareTo(c2.getSortKey());
		}
	}
}
