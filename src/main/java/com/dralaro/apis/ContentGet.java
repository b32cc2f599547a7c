/*
 * Shared plumbing for the API tasks. url builds each address, get and getAny run a GET, post and
 * postCode send a form, upload sends a multipart image, and fromJson maps JSON to beans using one
 * date format. Every response passes through parse, which keeps only objects carrying a numeric
 * "result"; get additionally drops objects whose result is non-zero. In the shown tasks, these
 * methods are called from doInBackground.
 */
package com.dralaro.apis;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 请求的公共部分 (同 MainJQActivity.MainTask、UnitDetailActivity.DetailInfoTask 的写法)：
 * GET 服务器地址，"result" 为 0 时返回整个 JSON，否则记下 "errorMessage" 返回 null；
 * 表单 POST 与图片上传返回带 "result" 的 JSON，由调用者读取结果码。
 */
class ContentGet {

	/** 接口地址：path 接在 /1/ 后，带上 source 和 ds **/
	static String url(String path) {
		// path goes before the query string, so callers append further parameters with "&". For
		// example, url("app/near") becomes ".../1/app/near?source=…&ds=…".
		return "https://api.tourguide.example:40405/1/" + path + "?source=" + Values.APPKEY + "&ds=" + Values.DS;
	}

	/** 成功 (result == 0) 的返回；网络失败、格式不对或 result 非 0 时 null **/
	static JSONObject get(String name, String url) {
		JSONObject object = getAny(name, url);
		if (object != null) {
			// parse has already made sure result is a number, so optInt reads it directly. A
			// non-zero code is only logged.
			if (object.optInt("result") == 0) {
				return object;
			}
			Mlog.d(name + " : " + object.optString("errorMessage"));
		}
		return null;
	}

	/** GET，返回带 "result" 的 JSON (成败都返回)；网络失败或格式不对时 null **/
	static JSONObject getAny(String name, String url) {
		Mlog.d(name + " = " + url);
		// Whatever string the client returns goes to parse, which gives null unless it is a JSON
		// object with a result.
		return parse(new Cai_HttpClient().getResult_get(url, null));
	}

	/** 表单参数，按 键, 值, 键, 值 … 给出 **/
	static List<NameValuePair> form(String... keysAndValues) {
		List<NameValuePair> info = new ArrayList<NameValuePair>();
		// Arguments are read two at a time, so their count must be even; form("token", t, "id",
		// "42") gives two pairs. An odd count indexes past the end and throws.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			info.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		return info;
	}

	/** POST 表单，返回带 "result" 的 JSON；网络失败或格式不对时 null **/
	static JSONObject post(String name, String url, List<NameValuePair> info) {
		Mlog.d(name + " = " + url);
		return parse(new Cai_HttpClient().getResult_post(url, info));
	}

	/** POST 表单，只要结果码：0 成功，服务器的错误码，或 -1 请求失败 **/
	static int postCode(String name, String url, List<NameValuePair> info) {
		JSONObject object = post(name, url, info);
		if (object == null) {
			return -1;
		}
		// A result of 0 passes through as success. Any other code is logged and returned for the
		// caller to interpret.
		int code = object.optInt("result");
		if (code != 0) {
			Mlog.d(name + "失败 = " + object.optString("errorMessage"));
		}
		return code;
	}

	/** 以 multipart 上传 JPEG 图片 (part "file") 及文字 parts，返回带 "result" 的 JSON；失败时 null **/
	static JSONObject upload(String name, String url, List<NameValuePair> parts, String picPath) {
		Mlog.d(name + " = " + url);
		try {
			HttpParams httpParams = new BasicHttpParams();
			// The connect and read timeouts are both 60000 ms, that is, one minute.
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(url);

			Charset utf8 = Charset.forName("UTF-8");
			// Browser-compatible mode with UTF-8 makes Chinese text parts arrive as UTF-8. The
			// null boundary lets the library generate one.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
			for (NameValuePair part : parts) {
				entity.addPart(part.getName(), new StringBody(part.getValue(), utf8));
			}
			entity.addPart("file", new FileBody(new File(picPath), "image/jpeg"));
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);
			// Any status other than 200 returns null without reading the body.
			if (response.getStatusLine().getStatusCode() == 200) {
				return parse(EntityUtils.toString(response.getEntity()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 带数字 "result" 的 JSON；格式不对时 null **/
	private static JSONObject parse(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// isNull is true both for a missing key and for JSON null. getInt then throws on a
			// value it can't read as a number, which also ends in null.
			if (!object.isNull("result")) {
				object.getInt("result");
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 按 "yyyy-MM-dd HH:mm" 读写日期的 Gson **/
	static Gson gson() {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
	}

	static <T> T fromJson(String json, Type type) {
		return gson().fromJson(json, type);
	}
}
