/*
 * Posts email and the reset code on a background thread and passes the code from
 * ContentGet.postCode to UserTokenIF.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 找回密码第二步：核对邮件中的重置验证码。isDone: 0 正确, 5 验证码错误或已过期, -1 请求失败。
 */
public class UserTokenAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private String code;
	private UserTokenIF listener;

	public UserTokenAPI(String email, String code, UserTokenIF listener) {
		this.email = email;
		this.code = code;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return ContentGet.postCode("核对重置验证码", ContentGet.url("user/password/code"),
				ContentGet.form("email", email, "code", code));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface UserTokenIF {
		void isDone(int code);
	}
}
