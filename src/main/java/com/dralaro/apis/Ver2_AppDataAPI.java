/*
 * Fetches the app's switch data for appKey on a background thread and maps the whole JSON response
 * onto MainAppData. On the UI thread it reports whether data exists, along with the object.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.MainAppData;

/**
 * 切换弹窗的数据：地市 (city)、景区 (site) 和推荐 (promote) 应用。失败回调 (false, null)。
 */
public class Ver2_AppDataAPI extends AsyncTask<Void, Void, MainAppData> {

	private String appKey;
	private AppDataIF appDataIF;

	public Ver2_AppDataAPI(String appKey, AppDataIF appDataIF) {
		this.appKey = appKey;
		this.appDataIF = appDataIF;
	}

	@Override
	protected MainAppData doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get("切换数据", ContentGet.url("app/" + appKey + "/data"));
			if (object != null) {
				// The whole response, not a sub-key, is handed to Gson; a parse error ends in the
				// catch as null.
				return ContentGet.fromJson(object.toString(), MainAppData.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(MainAppData result) {
		super.onPostExecute(result);
		// hasData is simply result != null, so callers can branch on it without checking the
		// object.
		appDataIF.hasData(result != null, result);
	}

	public interface AppDataIF {
		void hasData(boolean hasData, MainAppData data);
	}
}
