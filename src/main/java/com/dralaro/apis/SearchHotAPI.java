package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.SearchInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 热门搜索词，搜得多的在前，按页读取。失败回调 (null, 0)。
 */
public class SearchHotAPI extends AsyncTask<Void, Void, List<SearchInfo>> {

	private int page;
	private int count;
	private searchHotIF hotIF;
	private int total;

	public SearchHotAPI(int page, int count, searchHotIF hotIF) {
		this.page = page;
		this.count = count;
		this.hotIF = hotIF;
	}

	@Override
	protected List<SearchInfo> doInBackground(Void... params) {
		String Url = ContentGet.url("search/hot");
		Url += "&page=" + page;
		Url += "&count=" + count;
		try {
			JSONObject object = ContentGet.get("热门搜索", Url);
			if (object != null) {
				List<SearchInfo> list = ContentGet.fromJson(object.getString("searches"),
						new TypeToken<List<SearchInfo>>() { }.getType());
				total = object.getInt("total");
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		total = 0;
		return null;
	}

	@Override
	protected void onPostExecute(List<SearchInfo> result) {
		super.onPostExecute(result);
		hotIF.onPostExecute(result, total);
	}

	public interface searchHotIF {
		void onPostExecute(List<SearchInfo> result, int count);
	}
}
