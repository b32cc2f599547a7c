package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.CommentBean;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
			String Url = "https://api.tourguide.example:40405/1/comment/my";
			Url += "?source=" + Values.APPKEY;
			Url += "&ds=" + Values.DS;
			Url += "&token=" + URLEncoder.encode(token, "UTF-8");
			Url += "&page=" + page;
			Url += "&count=" + count;
			Mlog.d("我的评论 = " + Url);

			String result = new Cai_HttpClient().getResult_get(Url, null);
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result") && object.getInt("result") == 0) {
				Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
				List<CommentBean> list = mGson.fromJson(object.getString("comments"),
						new TypeToken<List<CommentBean>>() { }.getType());
				total = object.getInt("total");
				return list;
			}
			Mlog.d("我的评论失败 = " + object.optString("errorMessage"));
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
