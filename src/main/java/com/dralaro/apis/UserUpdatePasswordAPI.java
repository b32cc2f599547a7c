/*
 * Posts token, current password and new password on a background thread and passes the code from
 * ContentGet.postCode to UserUpdatePasswordIF.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 修改密码(需登录)。isDone: 0 成功, 2 当前密码错误, 4 登录已失效, 6 新密码长度不对, -1 请求失败。
 */
public class UserUpdatePasswordAPI extends AsyncTask<Void, Void, Integer> {

	private String password;
	private String newPassword;
	private String token;
	private UserUpdatePasswordIF listener;

	public UserUpdatePasswordAPI(String password, String newPassword, String token, UserUpdatePasswordIF listener) {
		this.password = password;
		this.newPassword = newPassword;
		this.token = token;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return ContentGet.postCode("修改密码", ContentGet.url("user/password"),
				ContentGet.form("token", token, "password", password, "newPassword", newPassword));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface UserUpdatePasswordIF {
		void isDone(int code);
	}
}
