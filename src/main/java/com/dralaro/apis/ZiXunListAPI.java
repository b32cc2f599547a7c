/*
 * Builds the article-list URL from type, dr and rid on a background thread. It parses the "posts"
 * array into PostInfo objects and hands the list, or null, to ZiXunListApiIF.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.PostInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 应用 (dr="app"，rid 为应用id) 或单位 (dr="uint"，rid 为单位id) 的某类文章 (ziXunType：33 资讯、34 攻略…)，
 * 新的在前。失败回调 null。
 */
public class ZiXunListAPI extends AsyncTask<Void, Void, List<PostInfo>> {

	private int ziXunType;
	private String dr;
	private String rid;
	private ZiXunListApiIF ziXunListApiIF;

	public ZiXunListAPI(int ziXunType, String dr, String rid, ZiXunListApiIF ziXunListApiIF) {
		this.ziXunType = ziXunType;
		this.dr = dr;
		this.rid = rid;
		this.ziXunListApiIF = ziXunListApiIF;
	}

	@Override
	protected List<PostInfo> doInBackground(Void... params) {
		// For example, type 33, dr "app" and rid "7" append &type=33&dr=app&rid=7. dr and rid are
		// appended as they are, without URL encoding.
		String Url = ContentGet.url("post/zixun");
		Url += "&type=" + ziXunType;
		Url += "&dr=" + dr;
		Url += "&rid=" + rid;
		try {
			JSONObject object = ContentGet.get("资讯列表", Url);
			if (object != null) {
				// A missing "posts" key throws and ends as a null list, the same as no response.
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
		ziXunListApiIF.data(result);
	}

	public interface ZiXunListApiIF {
		void data(List<PostInfo> data);
	}
}
