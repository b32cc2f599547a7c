/*
 * Counts the new replies since a given moment for the signed-in user and reports the count, or -1
 * with a message, on the UI thread.
 */
package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 自 sinceDate("yyyy-MM-dd HH:mm:ss") 以来别人对我的评论的回复数(需登录)。失败时 num 为 -1，
 * errorMessage 为原因。
 */
public class CommentMyNumAPI extends AsyncTask<Void, Void, Integer> {

	private String token;
	private String sinceDate;
	private CommentMyNumIF commentMyNumIF;
	private String errorMessage = "网络连接失败";

	public CommentMyNumAPI(String token, String sinceDate, CommentMyNumIF commentMyNumIF) {
		this.token = token;
		this.sinceDate = sinceDate;
		this.commentMyNumIF = commentMyNumIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			String Url = ContentGet.url("comment/my/num");
			Url += "&token=" + URLEncoder.encode(token, "UTF-8");
			Url += "&since=" + URLEncoder.encode(sinceDate, "UTF-8");
			// Uses getAny rather than get, so a response with a non-zero result still arrives and
			// its errorMessage can be passed on.
			JSONObject object = ContentGet.getAny("新回复数", Url);
			if (object != null) {
				if (object.getInt("result") == 0) {
					return object.getInt("total");
				}
				// If the server omits errorMessage, the network-failure text stays. A network or
				// parse failure never reaches this line and also keeps that text.
				errorMessage = object.optString("errorMessage", errorMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		commentMyNumIF.Num(result, errorMessage);
	}

	public interface CommentMyNumIF {
		void Num(int num, String errorMessage);
	}
}
