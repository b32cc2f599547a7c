/*
 * Asks the server whether an email is registered and passes the raw "exists" value, or -1 on any
 * failure, to CheckUserIF on the UI thread.
 */
package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 检查邮箱是否已注册。isDone: 0 未注册, 1 已注册, -1 请求失败。
 */
public class CheckUserNameAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private CheckUserIF checkUserIF;

	public CheckUserNameAPI(String email, CheckUserIF checkUserIF) {
		this.email = email;
		this.checkUserIF = checkUserIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The email is URL-encoded as UTF-8, so characters such as @ and + arrive intact (@
			// becomes %40).
			JSONObject object = ContentGet.get("检查邮箱",
					ContentGet.url("user/check") + "&email=" + URLEncoder.encode(email, "UTF-8"));
			if (object != null) {
				return object.getInt("exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		checkUserIF.isDone(result);
	}

	/**
	 * This is also the callback type for CheckNickNameAPI.
	 */
	public interface CheckUserIF {
		void isDone(int code);
	}
}
