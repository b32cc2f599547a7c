/*
 * Fetches one unit by id in the background, parses its "units" array into beans, and reports
 * success and the list to the listener on the UI thread.
 */
package com.dralaro.apis;

import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 根据ID获取单位详情 (列表里只有这一个单位)。失败回调 (false, null)。
 */
public class DetailInfoAPI extends AsyncTask<Void, Void, List<UnitDetailInfo>> {

	private String unitId;
	private DetailApiIF detailApiIF;

	public DetailInfoAPI(String unitId, DetailApiIF detailApiIF) {
		this.unitId = unitId;
		this.detailApiIF = detailApiIF;
	}

	@Override
	protected List<UnitDetailInfo> doInBackground(Void... params) {
		try {
			// unitId is placed into the path as given, without encoding.
			JSONObject object = ContentGet.get("详情", ContentGet.url("tour/unit/" + unitId));
			if (object != null) {
				return ContentGet.fromJson(object.getString("units"), new TypeToken<List<UnitDetailInfo>>() { }.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		// isOk only says whether a list came back; a parsed list may still be empty.
		detailApiIF.data(result != null, result);
	}

	public interface DetailApiIF {
		void data(boolean isOk, List<UnitDetailInfo> result);
	}
}
