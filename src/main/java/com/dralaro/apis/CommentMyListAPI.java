package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.CommentBean;
import com.google.gson.reflect.TypeToken;

/**
 * 我发表的评论(需登录)，按页读取，新的在前；每条带所评对象的 type、rid 及其所属应用。失败回调 (null, 0)。
 */
public class CommentMyListAPI extends AsyncTask<Void, Void, List<CommentBean>> {

	private String token;
	private int page;
	private int count;
	private CommentMyListIF commentMyListIF;
	private int total;

	public CommentMyListAPI(String token, int page, int count, CommentMyListIF commentMyListIF) {
		this.token = token;
		this.page = page;
		this.count = count;
		this.commentMyListIF = commentMyListIF;
	}

	@Override
	protected List<CommentBean> doInBackground(Void... params) {
		try {
			String Url = ContentGet.url("comment/my");
			Url += "&token=" + URLEncoder.encode(token, "UTF-8");
			Url += "&page=" + page;
			Url += "&count=" + count;
			JSONObject object = ContentGet.get("我的评论", Url);
			if (object != null) {
				List<CommentBean> list = ContentGet.fromJson(object.getString("comments"),
						new TypeToken<List<CommentBean>>() { }.getType());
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
	protected void onPostExecute(List<CommentBean> result) {
		super.onPostExecute(result);
		commentMyListIF.onPostExecute(result, total);
	}

	public interface CommentMyListIF {
		void onPostExecute(List<CommentBean> result, int total);
	}
}
