/*
 * Sends a success broadcast on to the page that created this receiver. The stored activity is
 * tested against a fixed chain of page types in order, and only the first match gets its callBack.
 * An activity of none of the listed types gets only the log line. Because instanceof also matches
 * subclasses, a page that extends a listed one takes the first branch that fits it.
 */
package com.dralaro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.CommentMoreActivity;
import com.dralaro.smart_baotuquanhuadenghui.JQDetailActivity;
import com.dralaro.smart_baotuquanhuadenghui.LianShuCityActivity;
import com.dralaro.smart_baotuquanhuadenghui.LianShuJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.MainActivity;
import com.dralaro.smart_baotuquanhuadenghui.MainJQActivity;
import com.dralaro.smart_baotuquanhuadenghui.NewsDetailActivity;
import com.dralaro.smart_baotuquanhuadenghui.PicHuaDengActivity;
import com.dralaro.smart_baotuquanhuadenghui.PicUpLoadActivity;
import com.dralaro.smart_baotuquanhuadenghui.UnitDetailActivity;
import com.dralaro.smart_baotuquanhuadenghui.ZNewMainActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.MeActivity;
import com.dralaro.smart_baotuquanhuadenghui.user.MySettingActivity;

/**
 * 登录、注册或资料修改成功（广播 "com.dralaro.success"）后，通知注册它的页面刷新。
 */
public class RegistSuccessReceiver extends BroadcastReceiver {

	/**
	 * The page to notify. The receiver holds it for as long as the receiver itself is kept.
	 */
	private Activity activity;

	/**
	 * The caller passes the page that will register this receiver; the type of that page decides
	 * which callBack runs.
	 */
	public RegistSuccessReceiver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the main thread, like any broadcast receiver registered without a handler, so
	 * calling page methods directly updates the UI in place.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// The log line is written for every broadcast, even when no branch below matches.
		Mlog.d("success");

		// The two pages with callBack(boolean) re-read the logged-in user with true.
		if (activity instanceof ZNewMainActivity) {
			((ZNewMainActivity) activity).callBack(true);
		} else if (activity instanceof MySettingActivity) {
			((MySettingActivity) activity).callBack(true);
		} else if (activity instanceof LoginActivity) {
			((LoginActivity) activity).callBack();
		} else if (activity instanceof MeActivity) {
			((MeActivity) activity).callBack();
		} else if (activity instanceof MainActivity) {
			((MainActivity) activity).callBack();
		} else if (activity instanceof MainJQActivity) {
			((MainJQActivity) activity).callBack();
		} else if (activity instanceof PicHuaDengActivity) {
			((PicHuaDengActivity) activity).callBack();
		} else if (activity instanceof PicUpLoadActivity) {
			((PicUpLoadActivity) activity).callBack();
		} else if (activity instanceof LianShuJQActivity) {
			((LianShuJQActivity) activity).callBack();
		} else if (activity instanceof LianShuCityActivity) {
			((LianShuCityActivity) activity).callBack();
		} else if (activity instanceof JQDetailActivity) {
			((JQDetailActivity) activity).callBack();
		} else if (activity instanceof UnitDetailActivity) {
			((UnitDetailActivity) activity).callBack();
		} else if (activity instanceof NewsDetailActivity) {
			((NewsDetailActivity) activity).callBack();
		} else if (activity instanceof CommentMoreActivity) {
			((CommentMoreActivity) activity).callBack();
		}
	}

}
