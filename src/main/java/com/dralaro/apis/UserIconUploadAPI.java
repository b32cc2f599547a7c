/*
 * Uploads an avatar file on a background thread. The token, attachment type and file name go as
 * form fields. It reports the Boolean outcome to PicUploadIF on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 上传头像(需登录)。type 为附件类别("1001" 头像)。服务器保存后用户资料中的 avatar 指向新图片，
 * 之后用 UserInfoAPI 取回地址。失败以 Toast 提示，并回调 isOk(false)。
 */
public class UserIconUploadAPI extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String type;
	private String token;
	private String picName;
	private String picPath;
	private PicUploadIF picUploadIF;
	/**
	 * This text stays only when no JSON is returned; otherwise the server's errorMessage replaces
	 * it.
	 */
	private String message = "网络连接失败";

	public UserIconUploadAPI(Context context, String type, String token, String picName,
			String picPath, PicUploadIF picUploadIF) {
		this.context = context;
		this.type = type;
		this.token = token;
		this.picName = picName;
		this.picPath = picPath;
		this.picUploadIF = picUploadIF;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		JSONObject object = ContentGet.upload("头像上传", ContentGet.url("user/avatar"),
				ContentGet.form("token", token, "type", type, "name", picName), picPath);
		if (object != null) {
			// optInt gives 0 when "result" is absent, so such a response counts as success.
			if (object.optInt("result") == 0) {
				return true;
			}
			message = object.optString("errorMessage", "头像上传失败");
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Unlike PicUploadAPI, success shows no toast here; only a failure does, and the callback
		// fires either way.
		if (!result) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		picUploadIF.isOk(result);
	}

	public interface PicUploadIF {
		void isOk(boolean tag);
	}
}
