package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.SearchInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 输入时的搜索提示：含 sq 的搜索词和单位名，按页读取；回调时带回 sq。列表可修改；失败回调 (null, 0, sq)。
 */
public class SearchLatestAPI extends AsyncTask<Void, Void, List<SearchInfo>> {

	private String sq;
	private int page;
	private int count;
	private searchLatestIF latestIF;
	private int total;

	public SearchLatestAPI(String sq, int page, int count, searchLatestIF latestIF) {
		this.sq = sq;
		this.page = page;
		this.count = count;
		this.latestIF = latestIF;
	}

	@Override
	protected List<SearchInfo> doInBackground(Void... params) {
		try {
			String Url = ContentGet.url("search/latest");
			Url += "&sq=" + URLEncoder.encode(sq, "UTF-8");
			Url += "&page=" + page;
			Url += "&count=" + count;
			JSONObject object = ContentGet.get("搜索提示", Url);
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
		latestIF.onPostExecute(result, total, sq);
	}

	public interface searchLatestIF {
		void onPostExecute(List<SearchInfo> result, int count, String sq);
	}
}
