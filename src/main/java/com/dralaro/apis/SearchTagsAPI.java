/*
 * Fetches, on a background thread, the filter tags for the units matching sq. It parses the "tags"
 * array into TagInfo objects and hands the list, or null, to SearchTagsIF on the UI thread.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.TagInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 搜索结果可用的筛选标签：含 sq 的单位所带的标签。失败回调 null。
 */
public class SearchTagsAPI extends AsyncTask<Void, Void, List<TagInfo>> {

	private String sq;
	private SearchTagsIF searchTagsIF;

	public SearchTagsAPI(String sq, SearchTagsIF searchTagsIF) {
		this.sq = sq;
		this.searchTagsIF = searchTagsIF;
	}

	@Override
	protected List<TagInfo> doInBackground(Void... params) {
		try {
			// sq is encoded as UTF-8 before being appended; an encoding error or a null sq ends in
			// the catch below.
			JSONObject object = ContentGet.get("搜索标签", ContentGet.url("search/tags") + "&sq=" + URLEncoder.encode(sq, "UTF-8"));
			if (object != null) {
				// getString throws when "tags" is missing. That lands in the catch and yields
				// null, just like a network failure.
				return ContentGet.fromJson(object.getString("tags"), new TypeToken<List<TagInfo>>() { }.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<TagInfo> result) {
		super.onPostExecute(result);
		searchTagsIF.hasData(result);
	}

	public interface SearchTagsIF {
		void hasData(List<TagInfo> data);
	}
}
