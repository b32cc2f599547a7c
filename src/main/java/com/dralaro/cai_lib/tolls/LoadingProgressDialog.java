/*
 * Keeps title and message in fields, so values set before create are applied when the
 * ProgressDialog is built, and values set later go straight to the live dialog. show does nothing
 * until create has run. cancel acts on the dialog current at the time of the call, running inline
 * on the main thread and posting otherwise.
 */
package com.dralaro.cai_lib.tolls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 转圈的加载框。标题和内容可以在create之前或之后设置；cancel可在任意线程调用。
 */
public class LoadingProgressDialog {
	private ProgressDialog dialog;
	private String title;
	private String message;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param theme 对话框主题，0为默认主题
	 */
	public void create(Context context, int theme) {
		// 同一实例再次create时先关掉旧的框
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(context, theme);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(title);
		dialog.setMessage(message);
	}

	public void setTitle(String title) {
		this.title = title;
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void cancel() {
		// Captured now, so a later create that replaces the field does not redirect a posted
		// cancel to the new dialog.
		final ProgressDialog d = dialog;
		if (d == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			d.cancel();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					d.cancel();
				}
			});
		}
	}

	/**
	 * 是否正在显示
	 */
	public boolean isActive() {
		return dialog != null && dialog.isShowing();
	}
}
