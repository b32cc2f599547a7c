/*
 * Wraps a horizontal ProgressDialog and routes each public operation through runOnMain. Calls on
 * the main thread run at once, while calls from another thread are queued on the main Handler in
 * the order made, so a worker's setMax followed by setValues reaches the dialog in that order.
 */
package com.dralaro.cai_lib.tolls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 带进度的下载框（单位KB）。所有方法都可在下载线程中调用，界面操作转到主线程执行。
 */
public class CourtProgressDialog {
	private ProgressDialog dialog;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public CourtProgressDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载...");
		// Max and progress are shown as given, so callers pass kilobyte counts to match the KB
		// label.
		dialog.setProgressNumberFormat("%1d/%2d KB");
		// 下载线程无法中途停止，所以不能被取消
		dialog.setCancelable(false);
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public void show() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	public void setMax(final int max) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dialog.setMax(max);
			}
		});
	}

	/**
	 * 当前进度
	 */
	public void setValues(final int value) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dialog.setProgress(value);
			}
		});
	}

	public void cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dialog.cancel();
			}
		});
	}
}
