/*
 * Fetches an app's face page in the background and maps the whole response object onto
 * CityFaceInfo, which is passed to the listener on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.CityFaceInfo;

/**
 * 城市脸书：应用信息、介绍页 (detail) 和推荐单位。失败回调 null。
 */
public class FaceInfoAPI extends AsyncTask<Void, Void, CityFaceInfo> {

	private String appKey;
	private FaceInfoApiIF faceInfoApiIF;

	public FaceInfoAPI(String appKey, FaceInfoApiIF faceInfoApiIF) {
		this.appKey = appKey;
		this.faceInfoApiIF = faceInfoApiIF;
	}

	@Override
	protected CityFaceInfo doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get("城市脸书", ContentGet.url("app/" + appKey + "/face"));
			if (object != null) {
				// The full object is mapped rather than a sub-key, so the bean reads its fields
				// from the top level of the response.
				return ContentGet.fromJson(object.toString(), CityFaceInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(CityFaceInfo result) {
		super.onPostExecute(result);
		faceInfoApiIF.Data(result);
	}

	public interface FaceInfoApiIF {
		void Data(CityFaceInfo data);
	}
}
