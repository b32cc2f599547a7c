/*
 * Shows the app's name on one line and "v" plus the installed versionName on the next.
 * FanKuiActivity reuses the same layout and fields but overrides init.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dralaro.style.StyleSlidingBackAnimActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends StyleSlidingBackAnimActivity {

	/**
	 * Protected so that FanKuiActivity can fill the same views with its own text.
	 */
	protected TextView tv_title, tv_content;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_about;
	}

	@Override
	public void findView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void init() {
		tv_title.setText("关于我们");
		String text = getString(R.string.appName);
		try {
			// With a versionName of 2.3, the text becomes the app name, a line break, then "v2.3".
			text += "\nv" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the text stays as the app name alone.
			e.printStackTrace();
		}
		tv_content.setText(text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
