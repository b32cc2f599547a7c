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
 * 给评论点赞(需登录)，每人每条一次。isDone: 0 成功, 1 已赞过, 4 登录已失效, 8 评论不存在, -1 请求失败。
 */
public class CommentSaygoodAPI extends AsyncTask<Void, Void, Integer> {

	private String token;
	private int commentId;
	private CommentSaygoodIF listener;

	public CommentSaygoodAPI(String token, int commentId, CommentSaygoodIF listener) {
		this.token = token;
		this.commentId = commentId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String Url = "https://api.tourguide.example:40405/1/comment/saygood";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("评论点赞 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("token", token));
		info.add(new BasicNameValuePair("id", commentId + ""));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int resultCode = object.getInt("result");
				if (resultCode != 0) {
					Mlog.d("评论点赞失败 = " + object.optString("errorMessage"));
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

	public interface CommentSaygoodIF {
		void isDone(int code);
	}
}
