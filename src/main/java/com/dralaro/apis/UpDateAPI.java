/*
 * Reads the server's version info on a background thread and compares it, on the UI thread, with
 * the installed versionCode. A newer version hands the download url to CCM_Update. With manual
 * set, failure and up-to-date cases also show a toast.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dralaro.cai_lib.https.CCM_Update;
import com.dralaro.values.Values;

/**
 * 检查新版本：服务器的版本号大于本应用的 versionCode 时，由 CCM_Update 提示下载安装。
 * manual (设置里的"版本更新") 为 true 时，已是最新或检查失败也提示。
 */
public class UpDateAPI extends AsyncTask<Void, Void, JSONObject> {

	private Context mContext;
	private boolean manual;

	public UpDateAPI(Context mContext, boolean manual) {
		this.mContext = mContext;
		this.manual = manual;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return ContentGet.get("版本", ContentGet.url("app/version"));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		try {
			// A null result means no response, so there is nothing to compare; automatic checks
			// stay silent.
			if (result == null) {
				if (manual) {
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// getPackageInfo can throw, and a missing versionCode or url key throws too. All of
			// these end in the catch without a toast, even when manual is true.
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (result.getInt("versionCode") > versionCode) {
				new CCM_Update(mContext, Values.SDCARD_DIR, Values.APPKEY).Update(result.getString("url"));
			} else if (manual) {
				Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
