/*
 * Fetches a captcha in the background, remembering its token and decoding its image into a Bitmap,
 * then passes both to the listener on the UI thread.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

/**
 * 获取验证码图片。token 标识这张图片，注册时与输入的验证码一起提交。请求失败不回调。
 */
public class CaptchaAPI extends AsyncTask<Void, Void, Bitmap> {

	private CaptchaIF captchaIF;
	private String token;

	public CaptchaAPI(CaptchaIF captchaIF) {
		this.captchaIF = captchaIF;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		JSONObject object = ContentGet.get("验证码", ContentGet.url("captcha"));
		try {
			if (object != null) {
				// The token is kept in a field because doInBackground can return only the bitmap;
				// onPostExecute reads it after the background work has finished.
				token = object.getString("token");
				// 图片以 base64 编码的 PNG 放在 "image" 中
				byte[] data = Base64.decode(object.getString("image"), Base64.DEFAULT);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// decodeByteArray returns null for bytes it can't decode, so that case also ends without a
		// callback.
		if (result != null) {
			captchaIF.toResult(token, result);
		}
	}

	public interface CaptchaIF {
		void toResult(String token, Bitmap bitmap);
	}
}
