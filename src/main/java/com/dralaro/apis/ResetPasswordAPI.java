/*
 * Posts the email as the only form field on a background thread. The integer from
 * ContentGet.postCode is passed unchanged to the listener on the UI thread.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 找回密码第一步：服务器为已注册的邮箱生成重置验证码并发往该邮箱。isDone: 0 已发送,
 * 1 邮箱未注册, -1 请求失败。
 */
public class ResetPasswordAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private ResetPasswordIF listener;

	public ResetPasswordAPI(String email, ResetPasswordIF listener) {
		this.email = email;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return ContentGet.postCode("发送重置验证码", ContentGet.url("user/password/reset"), ContentGet.form("email", email));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface ResetPasswordIF {
		void isDone(int code);
	}
}
