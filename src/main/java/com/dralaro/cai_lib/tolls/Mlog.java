/*
 * Writes debug lines to logcat; the one-argument form uses the fixed tag "Mlog".
 */
package com.dralaro.cai_lib.tolls;

import android.util.Log;

/**
 * 调试日志输出。与PrintLog不同，这里只写logcat，不写文件。
 */
public class Mlog {
	private static final String TAG = "Mlog";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// logcat拒绝null消息，这里转成"null"文字
		Log.d(tag, String.valueOf(msg));
	}
}
