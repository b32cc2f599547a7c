/*
 * Sends one multipart upload on a background thread. The token, target type and id, title, author
 * and file name go as form fields, with the file at picPath attached. The Boolean result then
 * drives both a toast and the PicUploadIF callback on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 上传一张照片(需登录)到一个对象(type + id，例如 "4" + 应用 id)，带标题和作者。上传后它出现在该对象的
 * 图片列表中。结果以 Toast 提示，并回调 isOk。
 */
public class PicUploadAPI extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String type;
	private String id;
	private String picName;
	private String picPath;
	private String title;
	private String author;
	private String token;
	private PicUploadIF picUploadIF;
	/**
	 * This toast text is kept only when no JSON comes back at all. A response with a non-zero
	 * result replaces it with the server's errorMessage, or a generic upload-failed text if that
	 * key is absent.
	 */
	private String message = "网络连接失败";

	public PicUploadAPI(Context context, String type, String id, String picName, String picPath,
			String title, String author, String token, PicUploadIF picUploadIF) {
		this.context = context;
		this.type = type;
		this.id = id;
		this.picName = picName;
		this.picPath = picPath;
		this.title = title;
		this.author = author;
		this.token = token;
		this.picUploadIF = picUploadIF;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A null author is sent as an empty string rather than being left out of the form.
		JSONObject object = ContentGet.upload("图片上传", ContentGet.url("pic/upload"),
				ContentGet.form("token", token, "type", type, "id", id, "title", title,
						"author", author == null ? "" : author, "name", picName), picPath);
		if (object != null) {
			// optInt yields 0 when "result" is missing, so a response without that key is treated
			// as success.
			if (object.optInt("result") == 0) {
				return true;
			}
			message = object.optString("errorMessage", "图片上传失败");
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Toast.makeText(context, result ? "图片上传成功" : message, Toast.LENGTH_SHORT).show();
		picUploadIF.isOk(result);
	}

	public interface PicUploadIF {
		void isOk(boolean ok);
	}
}
