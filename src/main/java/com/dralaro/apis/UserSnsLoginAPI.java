package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
		String Url = "https://api.tourguide.example:40405/1/user/sns";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("第三方登录 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("uid", uid));
		info.add(new BasicNameValuePair("accessToken", accessToken));
		info.add(new BasicNameValuePair("avatar", avatar));
		info.add(new BasicNameValuePair("type", type + ""));
		info.add(new BasicNameValuePair("nickname", nickname));
		info.add(new BasicNameValuePair("gender", gender));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				code = object.getInt("result");
				if (code == 0) {
					Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					return mGson.fromJson(object.getString("user"), UserInfo.class);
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
		loginIF.isDone(code, result);
	}
}
