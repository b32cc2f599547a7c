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
		String Url = "https://api.tourguide.example:40405/1/user/update";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("修改资料 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("token", token));
		if (nickname != null) {
			info.add(new BasicNameValuePair("nickname", nickname));
		}
		if (gender != 0) {
			info.add(new BasicNameValuePair("gender", gender + ""));
		}
		String result = new Cai_HttpClient().getResult_post(Url, info);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int resultCode = object.getInt("result");
				if (resultCode != 0) {
					Mlog.d("修改资料失败 = " + object.optString("errorMessage"));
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

	public interface UserUpdateIF {
		void isDone(int code);
	}
}
