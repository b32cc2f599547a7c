/*
 * Posts a like for an object and, on success, reads the new like total from the same response. The
 * outcome goes to the listener on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 点赞(需登录)，每人每个对象一次。type: "1" 单位, "3" 图片, "4" 应用(城市或景区)。
 * 成功回调 (true, null, 新的点赞总数)，失败回调 (false, 原因, null)。
 */
public class DianZanAPI extends AsyncTask<Void, Void, Boolean> {

	private String id;
	private String type;
	private String token;
	private DianzaiIF dianzaiIF;
	private String message = "网络连接失败";
	private String saygoodNum;

	/**
	 * @param ref 调用处都传 null，不随请求发送
	 */
	public DianZanAPI(String id, String ref, String type, String token, DianzaiIF dianzaiIF) {
		this.id = id;
		this.type = type;
		this.token = token;
		this.dianzaiIF = dianzaiIF;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Uses post rather than postCode because the success body also carries the "saygood"
		// count.
		JSONObject object = ContentGet.post("点赞", ContentGet.url("saygood"),
				ContentGet.form("token", token, "type", type, "id", id));
		try {
			if (object != null) {
				if (object.getInt("result") == 0) {
					// The count is turned into a string, so 12 becomes "12". If result is 0 but
					// saygood is missing, getInt throws and the listener gets false with the
					// default network message.
					saygoodNum = object.getInt("saygood") + "";
					return true;
				}
				message = object.optString("errorMessage", "点赞失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			dianzaiIF.isDone(true, null, saygoodNum);
		} else {
			dianzaiIF.isDone(false, message, null);
		}
	}

	public interface DianzaiIF {
		void isDone(boolean success, String message, String saygoodNum);
	}
}
