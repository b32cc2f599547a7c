/*
 * After the base onCreate has applied the opening animation and registered the exit receiver,
 * checks NetworkDetector.isGpsEnable. If it reports false, a dialog asks whether to open the
 * system location settings.
 */
package com.dralaro.style;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.dralaro.cai_lib.tolls.NetworkDetector;

/**
 * 需要GPS的页面基类：打开时GPS未开启，则提示去系统设置中开启。
 */
public abstract class StyleGPSEnableActivity extends StyleAnimActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!NetworkDetector.isGpsEnable(this)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("GPS未开启，景区导览需要定位，是否去设置？")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the settings screen is started. This page stays open, and the
							// check is not repeated on return because it runs only in onCreate.
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton("取消", null).show();
		}
	}
}
