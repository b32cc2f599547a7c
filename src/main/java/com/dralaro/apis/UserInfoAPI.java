/*
 * Fetches the profile with the token in the query string and extracts only user.avatar. That
 * String, or null, goes to UserInfoIF.
 */
package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 读取当前用户资料(需登录)，回调其头像地址；失败或没有头像时为 null。
 */
public class UserInfoAPI extends AsyncTask<Void, Void, String> {

	private String token;
	private UserInfoIF userInfoIF;

	public UserInfoAPI(String token, UserInfoIF userInfoIF) {
		this.token = token;
		this.userInfoIF = userInfoIF;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get("用户资料",
					ContentGet.url("user/info") + "&token=" + URLEncoder.encode(token, "UTF-8"));
			if (object != null) {
				// getJSONObject throws if "user" is missing, which also yields null.
				JSONObject user = object.getJSONObject("user");
				// isNull is true both for a missing key and for JSON null, so either case reports
				// no avatar.
				if (!user.isNull("avatar")) {
					return user.getString("avatar");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		userInfoIF.isDone(result);
	}

	public interface UserInfoIF {
		void isDone(String iconUrl);
	}
}
