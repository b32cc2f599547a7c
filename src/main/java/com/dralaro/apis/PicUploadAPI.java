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
		String Url = "https://api.tourguide.example:40405/1/pic/upload";
		Url += "?source=" + Values.APPKEY;
		Url += "&ds=" + Values.DS;
		Mlog.d("图片上传 = " + Url);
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
			entity.addPart("id", new StringBody(id, utf8));
			entity.addPart("title", new StringBody(title, utf8));
			entity.addPart("author", new StringBody(author == null ? "" : author, utf8));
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
					message = object.optString("errorMessage", "图片上传失败");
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
		Toast.makeText(context, result ? "图片上传成功" : message, Toast.LENGTH_SHORT).show();
		picUploadIF.isOk(result);
	}

	public interface PicUploadIF {
		void isOk(boolean ok);
	}
}
