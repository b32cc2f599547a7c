/*
 * Shows a two-button confirmation dialog and reports the choice to CallTellIF.isDone: true for 拨打,
 * false for 取消. Closing the dialog any other way, such as with the back key, calls neither.
 */
package com.dralaro.tolls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 拨打电话前的确认框
 */
public class Cai_CallTellDialog {

	private Context context;
	private CallTellIF callTellIF;

	public Cai_CallTellDialog(Context context, CallTellIF callTellIF) {
		this.context = context;
		this.callTellIF = callTellIF;
	}

	public void showDialog() {
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定要拨打电话吗？")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callTellIF.isDone(true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callTellIF.isDone(false);
					}
				}).show();
	}

	public interface CallTellIF {
		void isDone(boolean isOK);
	}
}
