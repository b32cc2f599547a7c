/*
 * Fetches the weather for appKey on a background thread and packs two strings into an array. The
 * callback fires only when both were read.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 地市/景区当前的气温和天气图标地址。失败时不回调。
 */
public class WeatherAPI2 extends AsyncTask<Void, Void, String[]> {

	private String appKey;
	private WeatherIF weatherIF;

	public WeatherAPI2(String appKey, WeatherIF weatherIF) {
		this.appKey = appKey;
		this.weatherIF = weatherIF;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get("天气", ContentGet.url("app/" + appKey + "/weather"));
			if (object != null) {
				// Index 0 holds the temperature and index 1 the icon URL. A missing key throws,
				// which gives null and therefore no callback.
				return new String[] { object.getString("temp"), object.getString("iconUrl") };
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (result != null) {
			weatherIF.hasData(result[0], result[1]);
		}
	}

	public interface WeatherIF {
		void hasData(String temp, String iconUrl);
	}
}
