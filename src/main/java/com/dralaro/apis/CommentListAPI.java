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
 * 一个对象(type + rid)的评论，按页读取(page 从 1 开始)，新的在前，每条带其回复。
 * 登录用户传 token，服务器据此填 myfavor；游客传 null。失败回调 (null, 0)。
 */
public class CommentListAPI extends AsyncTask<Void, Void, List<CommentBean>> {

	private String token;
	private String type;
	private String rid;
	private int page;
	private int count;
	private CommentListIF commentListIF;
	private int total;

	public CommentListAPI(String token, String type, String rid, int page, int count,
			CommentListIF commentListIF) {
		this.token = token;
		this.type = type;
		this.rid = rid;
		this.page = page;
		this.count = count;
		this.commentListIF = commentListIF;
	}

	@Override
	protected List<CommentBean> doInBackground(Void... params) {
		try {
			String Url = "https://api.tourguide.example:40405/1/comment/list";
			Url += "?source=" + Values.APPKEY;
			Url += "&ds=" + Values.DS;
			Url += "&type=" + URLEncoder.encode(type, "UTF-8");
			Url += "&rid=" + URLEncoder.encode(rid, "UTF-8");
			Url += "&page=" + page;
			Url += "&count=" + count;
			if (token != null) {
				Url += "&token=" + URLEncoder.encode(token, "UTF-8");
			}
			Mlog.d("评论列表 = " + Url);

			String result = new Cai_HttpClient().getResult_get(Url, null);
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result") && object.getInt("result") == 0) {
				Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
				List<CommentBean> list = mGson.fromJson(object.getString("comments"),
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
		commentListIF.onPostExecute(result, total);
	}

	public interface CommentListIF {
		void onPostExecute(List<CommentBean> data, int total);
	}
}
