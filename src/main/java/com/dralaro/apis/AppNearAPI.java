/*
 * Looks up, off the UI thread, the nearest city or scenic-area app for the given coordinates and
 * reports it on the UI thread. lat and lng are sent exactly as passed, without encoding.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.values.AppInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 离所给位置最近的地市/景区应用。附近没有或失败时回调 (false, null)。
 */
public class AppNearAPI extends AsyncTask<Void, Void, AppInfo> {

	private String lat;
	private String lng;
	private AppNearIF appNearIF;

	/** mContext: 调用的界面，查询本身用不到 **/
	public AppNearAPI(Context mContext, String lat, String lng, AppNearIF appNearIF) {
		this.lat = lat;
		this.lng = lng;
		this.appNearIF = appNearIF;
	}

	@Override
	protected AppInfo doInBackground(Void... params) {
		String Url = ContentGet.url("app/near");
		Url += "&lat=" + lat;
		Url += "&lng=" + lng;
		try {
			JSONObject object = ContentGet.get("附近应用", Url);
			// A total of 0 means nothing is nearby, and only the first app of the list is
			// returned. If total is positive but the list is empty, get(0) throws and the catch
			// turns that into null.
			if (object != null && object.getInt("total") > 0) {
				List<AppInfo> list = ContentGet.fromJson(object.getString("apps"),
						new TypeToken<List<AppInfo>>() { }.getType());
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(AppInfo result) {
		super.onPostExecute(result);
		appNearIF.appNearInfo(result != null, result);
	}

	public interface AppNearIF {
		void appNearInfo(boolean tag, AppInfo data);
	}
}
