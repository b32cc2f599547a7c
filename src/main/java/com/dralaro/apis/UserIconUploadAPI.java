package com.dralaro.apis;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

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
		String Url = "https://api.tourguide.example:40405/1/user/avatar";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("头像上传 = " + Url);
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(Url);

			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
			entity.addPart("token", new StringBody(token, utf8));
			entity.addPart("type", new StringBody(type, utf8));
			entity.addPart("name", new StringBody(picName, utf8));
			entity.addPart("file", new FileBody(new File(picPath), "image/jpeg"));
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject object = new JSONObject(EntityUtils.toString(response.getEntity()));
				if (!object.isNull("result")) {
					if (object.getInt("result") == 0) {
						return true;
					}
					message = object.optString("errorMessage", "头像上传失败");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!result) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		picUploadIF.isOk(result);
	}

	public interface PicUploadIF {
		void isOk(boolean tag);
	}
}
