/*
 * Template for a one-shot HTTP GET on a worker thread with an optional loading dialog. Subclasses
 * supply the URL, the query suffix, the dialog settings, a parser that turns the response body
 * into a Message, and a result handler. start shows the dialog on the calling thread, run fetches
 * and parses, and the Handler from the context constructor brings the Message back to the
 * constructing thread, dismisses the dialog and calls getHttpResult.
 */
package com.dralaro.cai_lib.https;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralaro.cai_lib.tolls.LoadingProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class HurrayHttpConnectionGet extends Thread{

	private Context context;
	private Handler handler;
	
	public Context getContext() {
		return context;
	}

	private LoadingProgressDialog lpd;

	public HurrayHttpConnectionGet(Context context) {
		this.context = context;
		// new Handler() binds to the Looper of the constructing thread, so this constructor must
		// run on a thread with a Looper, normally the main thread, for getHttpResult to run there.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (lpd != null) {
					lpd.cancel();
				}
				getHttpResult(msg);
			}
		};
	}

	public HurrayHttpConnectionGet(boolean InThread) {
	}
	
	@Override
	public synchronized void start() {
		// The dialog is created before super.start so it is visible before the worker begins; it
		// also needs a non-null context.
		if (setDialogShow()) {
			if (context != null) {
				lpd = new LoadingProgressDialog();
				lpd.create(context, 0);
				lpd.setTitle(setDialogTitle());
				lpd.setMessage(setDialogMessage());
				lpd.show();
			}
		}
		super.start();
	}
	
	@Override
	public void run() {
		super.run();
		synchronized (this) {
			String params = setHttpParams();
			String json = httpConnection(params);

			Message message = getHttpJson(null, json);
			
			// A parser that returns null still produces a callback, with arg1 -1000 and a text
			// reason in obj.
			if (message == null) {
				message = new Message();
				message.arg1 = -1000;
				message.obj = "Message is null";
			}
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Runs the request and parser on the calling thread; the resulting Message is discarded, and
	 * neither the dialog nor getHttpResult is involved.
	 */
	public void runInMain() {
		String params = setHttpParams();
		String json = httpConnection(params);

		getHttpJson(null, json);
	}

	private String httpConnection(String params) {
		HttpGet httpGet;
		DefaultHttpClient client;
		HttpParams httpParams;
		// Stays empty on any non-200 status or exception, so parsers receive an empty string
		// rather than null.
		String strJson = "";
		try {
			httpParams = new BasicHttpParams();
			// 链接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			// 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			// params is appended directly, so it must begin with its own separator such as '&'.
			httpGet = new HttpGet(setHttpURL() + params);
			client = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = client.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				// 获得相应信息
				strJson = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strJson;
	}
	
	public abstract boolean setDialogShow();
	
	public abstract String setDialogTitle();
	
	public abstract String setDialogMessage();
	
	public abstract String setHttpURL();
	
	public abstract String setHttpParams();
	
	public abstract void getHttpResult(Message message);
	
	public abstract Message getHttpJson(Message message, String json);

}
