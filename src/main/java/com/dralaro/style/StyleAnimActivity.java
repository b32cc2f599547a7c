package com.dralaro.style;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dralaro.cai_lib.activity.CaiActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;

/**
 * 带切换动画的页面基类。
 * 打开页面的 Intent 用 int 参数 "animType" 选择进入和关闭时的动画；没有或未知的类型使用系统默认动画。
 * 收到 "com.dralaro.ExitApp" 广播时关闭页面，closeOther() 发送该广播关闭其他页面。
 */
public abstract class StyleAnimActivity extends CaiActivity {

	public static final String EXIT_APP = "com.dralaro.ExitApp";

	/**
	 * 每种 animType 的 {打开时本页进入, 打开时上一页退出, 关闭时上一页进入, 关闭时本页退出}。
	 * 1 弹窗（缩放），2 从左侧，3 从下方，4 从右侧，5 缩放，7 地图（两页一起平移）。
	 */
	private static final int[][] ANIMS = {
			null,
			{ R.anim.activity_enter_soufang, R.anim.activity_yuandian, R.anim.activity_yuandian, R.anim.activity_exit_soufang },
			{ R.anim.activity_enter_left, R.anim.activity_yuandian, R.anim.activity_yuandian, R.anim.activity_exit_left },
			{ R.anim.activity_enter_xia, R.anim.activity_yuandian, R.anim.activity_yuandian, R.anim.activity_exit_xia },
			{ R.anim.activity_enter_right, R.anim.activity_yuandian, R.anim.activity_yuandian, R.anim.activity_exit_right },
			{ R.anim.activity_enter_soufang, R.anim.activity_yuandian, R.anim.activity_yuandian, R.anim.activity_exit_soufang },
			null,
			{ R.anim.activity_enter_right, R.anim.activity_exit_left, R.anim.activity_enter_left, R.anim.activity_exit_right } };

	private int[] anim;
	private ExitAppReceiver exitAppReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int animType = getIntent().getIntExtra("animType", 0);
		if (animType > 0 && animType < ANIMS.length) {
			anim = ANIMS[animType];
		}
		if (anim != null) {
			overridePendingTransition(anim[0], anim[1]);
		}
		// Registered after super.onCreate, so a closeOther() sent from init() does not reach this page.
		exitAppReceiver = new ExitAppReceiver();
		registerReceiver(exitAppReceiver, new IntentFilter(EXIT_APP));
	}

	/**
	 * 关闭时使用 animType 对应的退出动画；子类在 finish 之后自己设置的动画会覆盖它。
	 */
	@Override
	public void finish() {
		super.finish();
		if (anim != null) {
			overridePendingTransition(anim[2], anim[3]);
		}
	}

	/**
	 * 关闭除本页以外的其他页面。
	 */
	public void closeOther() {
		Intent intent = new Intent(EXIT_APP);
		intent.putExtra("from", toString());
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		if (exitAppReceiver != null) {
			unregisterReceiver(exitAppReceiver);
			exitAppReceiver = null;
		}
		super.onDestroy();
	}

	private class ExitAppReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The page that called closeOther() stays open.
			if (!StyleAnimActivity.this.toString().equals(intent.getStringExtra("from"))) {
				finish();
			}
		}
	}
}
