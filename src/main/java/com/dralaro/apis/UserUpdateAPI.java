/*
 * Builds a form from the token plus only the fields being changed. It posts that form on a
 * background thread and passes the resulting code to UserUpdateIF.
 */
package com.dralaro.apis;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.os.AsyncTask;

/**
 * 修改昵称或性别(需登录)。nickname 为 null 时不改昵称，gender 为 0 时不改性别(1 男, 2 女)。
 * isDone: 0 成功, 2 昵称已被使用, 4 登录已失效, 7 昵称为空, -1 请求失败。
 */
public class UserUpdateAPI extends AsyncTask<Void, Void, Integer> {

	private String nickname;
	private int gender;
	private String token;
	private UserUpdateIF listener;

	public UserUpdateAPI(String nickname, int gender, String token, UserUpdateIF listener) {
		this.nickname = nickname;
		this.gender = gender;
		this.token = token;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The list from form is extended below, so ContentGet.form has to return a mutable list.
		List<NameValuePair> info = ContentGet.form("token", token);
		if (nickname != null) {
			info.add(new BasicNameValuePair("nickname", nickname));
		}
		// For example, gender 1 adds gender=1. A null nickname with gender 0 sends only the token.
		if (gender != 0) {
			info.add(new BasicNameValuePair("gender", gender + ""));
		}
		return ContentGet.postCode("修改资料", ContentGet.url("user/update"), info);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface UserUpdateIF {
		void isDone(int code);
	}
}
