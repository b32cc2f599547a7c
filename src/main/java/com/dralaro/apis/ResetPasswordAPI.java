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
		String Url = "https://api.tourguide.example:40405/1/user/password/reset";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("发送重置验证码 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("email", email));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int resultCode = object.getInt("result");
				if (resultCode != 0) {
					Mlog.d("发送重置验证码失败 = " + object.optString("errorMessage"));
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

	public interface ResetPasswordIF {
		void isDone(int code);
	}
}
