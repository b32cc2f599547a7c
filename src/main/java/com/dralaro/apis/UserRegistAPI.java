package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
		String Url = "https://api.tourguide.example:40405/1/user/regist";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("注册 = " + Url);

		List<NameValuePair> info = new ArrayList<NameValuePair>();
		info.add(new BasicNameValuePair("email", email));
		info.add(new BasicNameValuePair("password", password));
		info.add(new BasicNameValuePair("nickname", nickname));
		info.add(new BasicNameValuePair("captcha", captcha));
		info.add(new BasicNameValuePair("captchaToken", captchaToken));
		String result = new Cai_HttpClient().getResult_post(Url, info);

		// 调用者直接读取 getCode()，所以失败时也返回一个带错误码的对象
		Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
		UserInfo userInfo = null;
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				int code = object.getInt("result");
				JSONObject user = code == 0 ? object.getJSONObject("user") : new JSONObject();
				if (code != 0) {
					Mlog.d("注册失败 = " + object.optString("errorMessage"));
				}
				user.put("code", code);
				userInfo = mGson.fromJson(user.toString(), UserInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userInfo == null) {
			userInfo = mGson.fromJson("{\"code\":-1}", UserInfo.class);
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
