package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

/**
 * 检查昵称是否已被使用。isDone: 0 可用, 1 已被使用, -1 请求失败。
 */
public class CheckNickNameAPI extends AsyncTask<Void, Void, Integer> {

	private String nickname;
	private CheckUserNameAPI.CheckUserIF checkUserIF;

	public CheckNickNameAPI(String nickname, CheckUserNameAPI.CheckUserIF checkUserIF) {
		this.nickname = nickname;
		this.checkUserIF = checkUserIF;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			String Url = "https://api.tourguide.example:40405/1/user/checknick";
			Url += "?source=" + Values.APPKEY;
			Url += "&ds=" + Values.DS;
			Url += "&nickname=" + URLEncoder.encode(nickname, "UTF-8");
			Mlog.d("检查昵称 = " + Url);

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
}
