package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

/**
 * 检查邮箱是否已注册。isDone: 0 未注册, 1 已注册, -1 请求失败。
 */
public class CheckUserNameAPI extends AsyncTask<Void, Void, Integer> {

	private String email;
	private CheckUserIF checkUserIF;

	public CheckUserNameAPI(String email, CheckUserIF checkUserIF) {
		this.email = email;
		this.checkUserIF = checkUserIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			String Url = "https://api.tourguide.example:40405/1/user/check";
			Url += "?source=" + Values.APPKEY;
			Url += "&ds=" + Values.DS;
			Url += "&email=" + URLEncoder.encode(email, "UTF-8");
			Mlog.d("检查邮箱 = " + Url);

			String result = new Cai_HttpClient().getResult_get(Url, null);
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result") && object.getInt("result") == 0) {
				return object.getInt("exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		checkUserIF.isDone(result);
	}

	public interface CheckUserIF {
		void isDone(int code);
	}
}
