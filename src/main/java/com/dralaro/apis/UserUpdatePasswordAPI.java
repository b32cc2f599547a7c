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
		String Url = "https://api.tourguide.example:40405/1/user/password";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("修改密码 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("token", token));
		info.add(new BasicNameValuePair("password", password));
		info.add(new BasicNameValuePair("newPassword", newPassword));
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int resultCode = object.getInt("result");
				if (resultCode != 0) {
					Mlog.d("修改密码失败 = " + object.optString("errorMessage"));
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

	public interface UserUpdatePasswordIF {
		void isDone(int code);
	}
}
