/*
 * Posts email and password on a background thread. It keeps the server's result code in a field,
 * parses "user" into UserInfo only when that code is 0, and reports both to LoginIF. A success
 * here is only the first step, since TokenAPI must still run to add token2.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;

/**
 * 邮箱密码登录。isDone: 0 密码正确(带 token 的 UserInfo，接着用 TokenAPI 取 token2),
 * 1 邮箱未注册, 2 密码错误, -1 请求失败。
 */
public class UserLoginAPI extends AsyncTask<Void, Void, UserInfo> {

	private Context context;
	private String email;
	private String password;
	private LoginIF loginIF;
	/**
	 * The default of -1 survives when no response arrives. It is also reset to -1 if parsing
	 * throws, even after result 0 was already read.
	 */
	private int code = -1;

	public UserLoginAPI(Context context, String email, String password, LoginIF loginIF) {
		this.context = context;
		this.email = email;
		this.password = password;
		this.loginIF = loginIF;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		JSONObject object = ContentGet.post("登录", ContentGet.url("user/login"),
				ContentGet.form("email", email, "password", password));
		try {
			if (object != null) {
				code = object.getInt("result");
				if (code == 0) {
					// A user payload that fails to parse lands in the catch, so the code reported
					// becomes -1 and the UserInfo is null.
					return ContentGet.fromJson(object.getString("user"), UserInfo.class);
				}
				Mlog.d("登录失败 = " + object.optString("errorMessage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		super.onPostExecute(result);
		// 登录界面已关闭时不再回调
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// The UserInfo is non-null only when code is 0.
		loginIF.isDone(code, result);
	}

	public interface LoginIF {
		void isDone(int code, UserInfo userInfo);
	}
}
