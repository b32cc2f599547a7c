package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

/**
 * 读取当前用户资料(需登录)，回调其头像地址；失败或没有头像时为 null。
 */
public class UserInfoAPI extends AsyncTask<Void, Void, String> {

	private String token;
	private UserInfoIF userInfoIF;

	public UserInfoAPI(String token, UserInfoIF userInfoIF) {
		this.token = token;
		this.userInfoIF = userInfoIF;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String Url = "https://api.tourguide.example:40405/1/user/info";
			Url += "?source=" + Values.APPKEY;
			Url += "&ds=" + Values.DS;
			Url += "&token=" + URLEncoder.encode(token, "UTF-8");
			Mlog.d("用户资料 = " + Url);

			String result = new Cai_HttpClient().getResult_get(Url, null);
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result") && object.getInt("result") == 0) {
				JSONObject user = object.getJSONObject("user");
				if (!user.isNull("avatar")) {
					return user.getString("avatar");
				}
			} else {
				Mlog.d("用户资料失败 = " + object.optString("errorMessage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		userInfoIF.isDone(result);
	}

	public interface UserInfoIF {
		void isDone(String iconUrl);
	}
}
