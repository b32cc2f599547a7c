/*
 * Asks the server whether a nickname is taken and reports its "exists" value, or -1, to a listener
 * of the same type that CheckUserNameAPI uses.
 */
package com.dralaro.apis;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.AsyncTask;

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
			JSONObject object = ContentGet.get("检查昵称",
					ContentGet.url("user/checknick") + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
			// get already returns null when result is non-zero, so a server error and a network
			// failure both end as -1. A null nickname makes URLEncoder throw, which also yields
			// -1.
			if (object != null) {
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
