/*
 * Downloads one URL into a file in the background and reports the outcome through a callback.
 * HttpConnection opens a GET stream, and any status other than 200 becomes an exception.
 * doInBackground copies the stream to path/fileName chunk by chunk, and onPostExecute passes the
 * success flag, path and name to isOk. The client field is set in HttpConnection and shut down in
 * doInBackground's finally block, so each instance serves a single execute.
 */
package com.dralaro.data;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 带进度条下载
 */
public class FileDownloadTolls extends AsyncTask<Void, Void, Boolean> {
	
	private String urlStr;
	private String path;
	private String fileName;

	private FileDownloadIF fileDownloadIF;
	private HttpClient client;
	
	public FileDownloadTolls(String url,String path,String fileName,FileDownloadIF fileDownloadIF){
		this.urlStr = url;
		this.path = path;
		this.fileName = fileName;
		this.fileDownloadIF = fileDownloadIF;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		Boolean b;
		try {
			InputStream is = HttpConnection(urlStr);
			FileOutputStream fileOutputStream=null;
			if (is != null) {
				File file = new File(path,fileName);
				fileOutputStream = new FileOutputStream(file);
				// progress receives the byte count of each chunk just written, not a running
				// total; a 40960-byte body read in full chunks gives 17408, 17408, 6144.
				byte[] buf = new byte[17 * 1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					// This call runs on the background thread, so receivers must hand the value to
					// the UI thread themselves.
					fileDownloadIF.progress(ch);
				}
				is.close();
	        }
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			b=true;
		} catch (Exception e) {
			b=false;
		} finally {
			client.getConnectionManager().shutdown(); // 释放连接
		}
		
		return b;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread after doInBackground, with the same path and name given to the
		// constructor.
		fileDownloadIF.isOk(result, path, fileName);
	}
	
	private InputStream HttpConnection(String Url) throws Exception {
		HttpParams httpParams = new BasicHttpParams(); // 新建HTTP参数
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000); // 设置连接超时
		HttpConnectionParams.setSoTimeout(httpParams, 30000); // 设置请求超时
		client = new DefaultHttpClient(httpParams); // 新建HTTP客户端
		HttpGet http = new HttpGet(Url); // 新建GET请求
		HttpResponse response = client.execute(http); // 执行请求
		if (response.getStatusLine().getStatusCode() != 200) { // 出错的回应不是文件
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
		}
		HttpEntity entity = response.getEntity(); // 获取实体
		InputStream is = entity.getContent(); // 获取流
		return is;
	}
	
	public interface FileDownloadIF{
		
		public void progress(int progress);
		
		public void isOk(boolean isOk,String path,String fileName);
	}
}
