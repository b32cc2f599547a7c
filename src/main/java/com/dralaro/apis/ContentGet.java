package com.dralaro.apis;

import java.lang.reflect.Type;

import org.json.JSONObject;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;
import com.google.gson.GsonBuilder;

/**
 * 内容请求的公共部分 (同 MainJQActivity.MainTask、UnitDetailActivity.DetailInfoTask 的写法)：
 * GET 服务器地址，"result" 为 0 时返回整个 JSON，否则记下 "errorMessage" 返回 null。
 */
class ContentGet {

	/** 接口地址：path 接在 /1/ 后，带上 source 和 ds **/
	static String url(String path) {
		return "https://api.tourguide.example:40405/1/" + path + "?source=" + Values.APPKEY + "&ds=" + Values.DS;
	}

	/** 成功 (result == 0) 的返回；网络失败、格式不对或 result 非 0 时 null **/
	static JSONObject get(String name, String url) {
		Mlog.d(name + " = " + url);
		String result = new Cai_HttpClient().getResult_get(url, null);
		try {
			JSONObject object = new JSONObject(result);
			if (!object.isNull("result")) {
				if (object.getInt("result") == 0) {
					return object;
				}
				Mlog.d(name + " : " + object.optString("errorMessage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 按 "yyyy-MM-dd HH:mm" 解析日期的 Gson **/
	static <T> T fromJson(String json, Type type) {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(json, type);
	}
}
