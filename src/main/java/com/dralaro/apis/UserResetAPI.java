/*
 * Posts email, reset code and new password together on a background thread. The code from
 * ContentGet.postCode goes unchanged to UserResetIF.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 找回密码第三步：凭重置验证码设置新密码，验证码随即作废。isDone: 0 成功,
 * 5 验证码错误或已过期, 6 密码长度不对, -1 请求失败。
 */
public class UserResetAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private String code;
	private String password;
	private UserResetIF listener;

	public UserResetAPI(String email, String code, String password, UserResetIF listener) {
		this.email = email;
		this.code = code;
		this.password = password;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return ContentGet.postCode("设置新密码", ContentGet.url("user/password/new"),
				ContentGet.form("email", email, "code", code, "password", password));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface UserResetIF {
		void isDone(int code);
	}
}
