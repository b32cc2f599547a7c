/*
 * Fetches the home page for the current area in the background and maps the whole response onto
 * MainInfo, which goes to the listener on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.LocationInfo;
import com.dralaro.values.MainInfo;
import com.dralaro.values.Values;

/**
 * 首页数据 (当前地市/景区 Values.DS)：应用信息、菜单、推荐、离我最近。失败回调 null。
 */
public class MainTaskAPI extends AsyncTask<Void, Void, MainInfo> {

	private MainIF mainIF;

	public MainTaskAPI(MainIF mainIF) {
		this.mainIF = mainIF;
	}

	@Override
	protected MainInfo doInBackground(Void... params) {
		String Url = ContentGet.url("app/" + Values.DS + "/front");
		// The coordinates are read from the LocationInfo singleton when the task runs, not when it
		// is created.
		Url += "&lat=" + LocationInfo.getInstance().getLat();
		Url += "&lng=" + LocationInfo.getInstance().getLng();
		try {
			JSONObject object = ContentGet.get("首页", Url);
			if (object != null) {
				return ContentGet.fromJson(object.toString(), MainInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(MainInfo result) {
		super.onPostExecute(result);
		mainIF.onPostExecute(result);
	}

	public interface MainIF {
		void onPostExecute(MainInfo result);
	}
}
