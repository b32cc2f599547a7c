/*
 * Shows a modal, non-cancelable alert as soon as the object is constructed, so callers only need
 * the constructor. Each of the two buttons ends in leave, which presses back on the hosting page.
 * The positive button first starts the system wireless settings screen.
 */
package com.dralaro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 无网络提示框，创建即显示。可去系统设置打开网络，或退出。两种选择都离开当前页面
 * （按返回键的方式，页面停止它启动的服务），打开网络后重新进入应用即可。
 */
public class NoNetDialog {

	public NoNetDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("网络不可用，请检查网络设置")
				.setCancelable(false)
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Settings is launched while the page is still alive, and leave then backs
						// out of that page.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						leave(context);
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						leave(context);
					}
				}).show();
	}

	private void leave(Context context) {
		// A context that is not an Activity only gets the dialog closed, with no page left.
		if (context instanceof Activity) {
			((Activity) context).onBackPressed();
		}
	}
}
