/*
 * Posts the registration form on a background thread and always produces a UserInfo whose code
 * field carries the outcome. On result 0 the server's "user" object gets the code added. On any
 * other result an otherwise empty object is built with just the code. The callback is skipped if
 * the registration screen is already finishing.
 */
package com.dralaro.apis;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;

/**
 * 邮箱注册。结果总是一个 UserInfo，getCode(): 0 成功, 1 邮箱已注册, 2 昵称已被使用, 3 验证码错误,
 * 4 资料不全, -1 请求失败。
 */
public class UserRegistAPI extends AsyncTask<Void, Void, UserInfo> {

	private Context context;
	private String email;
	private String password;
	private String nickname;
	private String captcha;
	private String captchaToken;
	private RegistIF registIF;

	public UserRegistAPI(Context context, String email, String password, String nickname,
			String captcha, String captchaToken, RegistIF registIF) {
		this.context = context;
		this.email = email;
		this.password = password;
		this.nickname = nickname;
		this.captcha = captcha;
		this.captchaToken = captchaToken;
		this.registIF = registIF;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		JSONObject object = ContentGet.post("注册", ContentGet.url("user/regist"),
				ContentGet.form("email", email, "password", password, "nickname", nickname,
						"captcha", captcha, "captchaToken", captchaToken));

		// 调用者直接读取 getCode()，所以失败时也返回一个带错误码的对象
		UserInfo userInfo = null;
		try {
			if (object != null) {
				int code = object.getInt("result");
				// An empty object is used on failure, so after the code is put the parsed UserInfo
				// holds only that code. For example, result 1 gives {"code":1}.
				JSONObject user = code == 0 ? object.getJSONObject("user") : new JSONObject();
				if (code != 0) {
					Mlog.d("注册失败 = " + object.optString("errorMessage"));
				}
				// The code is put into the JSON before parsing so the single fromJson call fills
				// it the same way for success and failure.
				user.put("code", code);
				userInfo = ContentGet.fromJson(user.toString(), UserInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached with no response or after an exception. An exception after result was
		// read loses the server code, and -1 is reported instead.
		if (userInfo == null) {
			userInfo = ContentGet.fromJson("{\"code\":-1}", UserInfo.class);
		}
		return userInfo;
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		super.onPostExecute(result);
		// 注册界面已关闭时不再回调
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		registIF.isDone(result);
	}

	public interface RegistIF {
		void isDone(UserInfo result);
	}
}
