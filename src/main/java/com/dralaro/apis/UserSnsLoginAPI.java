/*
 * Posts the platform uid, access token, avatar, type, nickname and gender on a background thread.
 * It keeps the server result code and parses "user" only when that code is 0. Both go to LoginIF,
 * exactly as UserLoginAPI reports them.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;

/**
 * 第三方登录：服务器按平台(type 20001 微信, 20002 新浪, 20003 QQ)和平台用户 id 找到或建立账号。
 * 回调与 UserLoginAPI 相同：0 后再用 TokenAPI 取 token2。
 */
public class UserSnsLoginAPI extends AsyncTask<Void, Void, UserInfo> {

	private String uid;
	private String accessToken;
	private String avatar;
	private int type;
	private String nickname;
	private String gender;
	private UserLoginAPI.LoginIF loginIF;
	/**
	 * This stays -1 with no response. It is set back to -1 when parsing throws, even if result 0
	 * was already read.
	 */
	private int code = -1;

	public UserSnsLoginAPI(String uid, String accessToken, String avatar, int type,
			String nickname, String gender, UserLoginAPI.LoginIF loginIF) {
		this.uid = uid;
		this.accessToken = accessToken;
		this.avatar = avatar;
		this.type = type;
		this.nickname = nickname;
		this.gender = gender;
		this.loginIF = loginIF;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		JSONObject object = ContentGet.post("第三方登录", ContentGet.url("user/sns"),
				ContentGet.form("uid", uid, "accessToken", accessToken, "avatar", avatar,
						"type", type + "", "nickname", nickname, "gender", gender));
		try {
			if (object != null) {
				code = object.getInt("result");
				if (code == 0) {
					return ContentGet.fromJson(object.getString("user"), UserInfo.class);
				}
				Mlog.d("第三方登录失败 = " + object.optString("errorMessage"));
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
		// No Context is held, so unlike UserLoginAPI this callback fires even when the calling
		// screen is finishing.
		loginIF.isDone(code, result);
	}
}
