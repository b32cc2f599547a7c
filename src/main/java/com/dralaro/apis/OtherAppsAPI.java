/*
 * Fetches the list of city or scenic-area apps in the background, parses "apps" into AppInfo
 * beans, and reports success and the list to the listener on the UI thread.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.AppInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 其他应用：type 1 为地市，其他为景区。成功回调 (true, 可修改的列表)，失败回调 (false, null)。
 */
public class OtherAppsAPI extends AsyncTask<Void, Void, List<AppInfo>> {

	private int type;
	private OtherAppsIF otherAppsIF;

	public OtherAppsAPI(int type, OtherAppsIF otherAppsIF) {
		this.type = type;
		this.otherAppsIF = otherAppsIF;
	}

	@Override
	protected List<AppInfo> doInBackground(Void... params) {
		try {
			// type is sent as given. Only 1 has the city meaning; any other value lists scenic
			// areas.
			JSONObject object = ContentGet.get("其他应用", ContentGet.url("app") + "&type=" + type);
			if (object != null) {
				return ContentGet.fromJson(object.getString("apps"), new TypeToken<List<AppInfo>>() { }.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<AppInfo> result) {
		super.onPostExecute(result);
		otherAppsIF.hasData(result != null, result);
	}

	public interface OtherAppsIF {
		void hasData(boolean tag, List<AppInfo> data);
	}
}
