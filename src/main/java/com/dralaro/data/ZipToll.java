/*
 * Unpacks one archive on a background thread and reports the outcome to a callback on the main
 * thread. doInBackground turns any exception thrown while unpacking into false, and onPostExecute
 * passes that flag to the ZipTollIF given at construction.
 */
package com.dralaro.data;

import android.os.AsyncTask;

import com.dralaro.cai_lib.tolls.XZip;

import java.io.File;

/**
 * 在后台把 path 目录下的压缩包 fileName 解压到同一目录，完成后在主线程回调结果。
 */
public class ZipToll extends AsyncTask<Void, Void, Boolean> {

	private String path;
	private String fileName;
	private ZipTollIF zipTollIF;

	public ZipToll(String path, String fileName, ZipTollIF zipTollIF) {
		this.path = path;
		this.fileName = fileName;
		this.zipTollIF = zipTollIF;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			XZip.UnZipFolder(new File(path, fileName).getPath(), path);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Called once per run after the background step ends; a cancelled task goes to onCancelled
		// instead and never reaches this callback.
		zipTollIF.isOk(result);
	}

	public interface ZipTollIF {
		public void isOk(boolean isOk);
	}
}
