/*
 * Runs after a successful password or third-party login. It posts the user's token, and on result
 * 0 replaces the held UserInfo with a copy that also carries token2. The callback reuses
 * UserLoginAPI.LoginIF, so login screens receive a single code stream.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 登录第二步：用登录得到的 token 换取 token2(图片接口用)。成功回调 isDone(11, 带 token2 的 userInfo)，
 * 失败回调服务器的错误码(4 token 无效)或 -1。
 */
public class TokenAPI extends AsyncTask<Void, Void, Integer> {

	/** 登录最终成功 */
	public static final int SUCCESS = 11;

	private UserInfo userInfo;
	private UserLoginAPI.LoginIF loginIF;

	public TokenAPI(UserInfo userInfo, UserLoginAPI.LoginIF loginIF) {
		this.userInfo = userInfo;
		this.loginIF = loginIF;
	}

	/**
	 * Only wraps execute(); as with any AsyncTask, one instance can run only once.
	 */
	public void request() {
		execute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		JSONObject object = ContentGet.post("userToken", ContentGet.url("user/token"),
				ContentGet.form("token", userInfo.getToken()));
		try {
			if (object != null) {
				int code = object.getInt("result");
				if (code == 0) {
					// 带上 token2 的新 UserInfo，由回调缓存
					Gson mGson = ContentGet.gson();
					// Round-tripping through a Gson JSON tree adds token2 without a setter. Every
					// other field comes from the current userInfo.
					JsonObject user = mGson.toJsonTree(userInfo).getAsJsonObject();
					user.addProperty("token2", object.getString("token2"));
					userInfo = mGson.fromJson(user, UserInfo.class);
					return SUCCESS;
				}
				Mlog.d("userToken失败 = " + object.optString("errorMessage"));
				// Any non-zero server result is passed through unchanged; -1 is reserved for no
				// response or a parse error.
				return code;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// On failure userInfo is still the original object without token2, and it is passed along
		// anyway.
		loginIF.isDone(result, userInfo);
	}
}
