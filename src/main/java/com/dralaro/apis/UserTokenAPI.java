package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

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
		String Url = "https://api.tourguide.example:40405/1/user/password/code";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("核对重置验证码 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("email", email));
		info.add(new BasicNameValuePair("code", code));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int resultCode = object.getInt("result");
				if (resultCode != 0) {
					Mlog.d("核对重置验证码失败 = " + object.optString("errorMessage"));
				}
				return resultCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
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
