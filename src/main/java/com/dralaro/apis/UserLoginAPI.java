package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 邮箱密码登录。isDone: 0 密码正确(带 token 的 UserInfo，接着用 TokenAPI 取 token2),
 * 1 邮箱未注册, 2 密码错误, -1 请求失败。
 */
public class UserLoginAPI extends AsyncTask<Void, Void, UserInfo> {

	private Context context;
	private String email;
	private String password;
	private LoginIF loginIF;
	private int code = -1;

	public UserLoginAPI(Context context, String email, String password, LoginIF loginIF) {
		this.context = context;
		this.email = email;
		this.password = password;
		this.loginIF = loginIF;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		String Url = "https://api.tourguide.example:40405/1/user/login";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("登录 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("email", email));
		info.add(new BasicNameValuePair("password", password));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				code = object.getInt("result");
				if (code == 0) {
					Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					return mGson.fromJson(object.getString("user"), UserInfo.class);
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
		loginIF.isDone(code, result);
	}

	public interface LoginIF {
		void isDone(int code, UserInfo userInfo);
	}
}
