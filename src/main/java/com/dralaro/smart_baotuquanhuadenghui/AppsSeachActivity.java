package com.dralaro.smart_baotuquanhuadenghui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralaro.adapters.CityListAdapter;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.AppInfo;
import com.dralaro.values.MySectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市/景区搜索: filters the passed "list" (sorted by sort key) by title or city name as the user
 * types. Rows are CityListAdapter rows, so a tap opens the chosen city or scenic area.
 */
public class AppsSeachActivity extends StyleSlidingBackAnimActivity {

	private static final String[] SECTIONS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private EditText ed_search;
	private ListView lv_search;
	private List<AppInfo> list;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_apps_search;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		ed_search = (EditText) findViewById(R.id.ed_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		list = (List<AppInfo>) getIntent().getSerializableExtra("list");
		ed_search.setHint(getIntent().getIntExtra("type", 1) == 1 ? R.string.str_search_city : R.string.str_search_jq);
		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		search("");
	}

	private void search(String key) {
		List<AppInfo> result = new ArrayList<AppInfo>();
		// Counted per letter the way AppsCityFragment counts, "*" at 0 and "A" at 1 as in SECTIONS.
		int[] counts = new int[SECTIONS.length];
		for (AppInfo app : list) {
			if (app.getTitle().contains(key) || (app.getCityName() != null && app.getCityName().contains(key))) {
				result.add(app);
				counts["*ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(app.getSortKey())]++;
			}
		}
		lv_search.setAdapter(new CityListAdapter(result, new MySectionIndexer(SECTIONS, counts), this, false));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
