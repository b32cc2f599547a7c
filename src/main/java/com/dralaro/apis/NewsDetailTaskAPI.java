/*
 * Fetches one post by id in the background, parses its "posts" array into PostInfo beans, and
 * passes the list or null to the listener on the UI thread.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.PostInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 根据ID获取一篇文章 (列表里只有这一篇)。失败回调 null。
 */
public class NewsDetailTaskAPI extends AsyncTask<Void, Void, List<PostInfo>> {

	private int id;
	private NewsDetailIF newsDetailIF;

	public NewsDetailTaskAPI(int id, NewsDetailIF newsDetailIF) {
		this.id = id;
		this.newsDetailIF = newsDetailIF;
	}

	@Override
	protected List<PostInfo> doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get("文章", ContentGet.url("post/" + id));
			if (object != null) {
				// Unlike DetailInfoAPI, there is no success flag, so callers must check for null
				// themselves.
				return ContentGet.fromJson(object.getString("posts"), new TypeToken<List<PostInfo>>() { }.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<PostInfo> result) {
		super.onPostExecute(result);
		newsDetailIF.onPostExecute(result);
	}

	public interface NewsDetailIF {
		void onPostExecute(List<PostInfo> result);
	}
}
