package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

/**
 * 发表评论(需登录)。type: unit, point, app, post, 或 comment(rid 为被回复的评论 id)。
 * isDone: 0 成功, 4 登录已失效, 7 内容为空, 8 被回复的评论不存在, -1 请求失败。
 */
public class CommentPostAPI extends AsyncTask<Void, Void, Integer> {

	private String token;
	private String type;
	private String rid;
	private String content;
	private CommentPostIF listener;

	public CommentPostAPI(String token, String type, String rid, String content, CommentPostIF listener) {
		this.token = token;
		this.type = type;
		this.rid = rid;
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String Url = "https://api.tourguide.example:40405/1/comment";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("发表评论 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("token", token));
		info.add(new BasicNameValuePair("type", type));
		info.add(new BasicNameValuePair("rid", rid));
		info.add(new BasicNameValuePair("content", content));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int resultCode = object.getInt("result");
				if (resultCode != 0) {
					Mlog.d("发表评论失败 = " + object.optString("errorMessage"));
				}
				return resultCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface CommentPostIF {
		void isDone(int code);
	}
}
