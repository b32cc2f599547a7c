/*
 * Fetches an area's offline-package info in the background and maps the "dldata" object onto one
 * DldataBean, which the listener receives on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dralaro.values.DldataBean;

/**
 * 景区离线数据包的下载信息：版本、三个主机、数据包路径 (接在主机后)、背景和简介音频。失败回调 null。
 */
public class DldataDownloadAPI extends AsyncTask<Void, Void, DldataBean> {

	private String site;
	private DldataIF dldataIF;

	public DldataDownloadAPI(String site, DldataIF dldataIF) {
		this.site = site;
		this.dldataIF = dldataIF;
	}

	@Override
	protected DldataBean doInBackground(Void... params) {
		try {
			// site goes into the path unencoded. Any failure, including a missing dldata key,
			// leads to null.
			JSONObject object = ContentGet.get("离线数据", ContentGet.url("app/" + site + "/dldata"));
			if (object != null) {
				return ContentGet.fromJson(object.getString("dldata"), DldataBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(DldataBean result) {
		super.onPostExecute(result);
		dldataIF.getInfo(result);
	}

	public interface DldataIF {
		void getInfo(DldataBean info);
	}
}
