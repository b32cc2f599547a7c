/*
 * Counts the posts in a menu since a given moment, in the background, and passes the count, or
 * null on failure, to the listener on the UI thread.
 */
package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 栏目 menuId 在 sinceDate ("yyyy-MM-dd HH:mm:ss") 之后的新文章数。失败回调 null。
 */
public class NewsNumberAPI extends AsyncTask<Void, Void, Integer> {

	private int menuId;
	private String sinceDate;
	private NewsNumberIF newsNumberIF;

	public NewsNumberAPI(int menuId, String sinceDate, NewsNumberIF newsNumberIF) {
		this.menuId = menuId;
		this.sinceDate = sinceDate;
		this.newsNumberIF = newsNumberIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			String Url = ContentGet.url("post/number");
			Url += "&type=" + menuId;
			// Encoding turns the space into "+" and each colon into "%3A", so the "yyyy-MM-dd
			// HH:mm:ss" text survives in the query.
			Url += "&since=" + URLEncoder.encode(sinceDate, "UTF-8");
			JSONObject object = ContentGet.get("新文章数", Url);
			if (object != null) {
				return object.getInt("total");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The failure value is null rather than -1, which is why the callback takes an Integer.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		newsNumberIF.onPostExecute(result);
	}

	public interface NewsNumberIF {
		void onPostExecute(Integer count);
	}
}
