/*
 * Runs the settings screen. findView binds each menu row and the back button to onClick, shows the
 * app's version name, and decides whether to show the hint image. onClick opens other activities,
 * starts the update check, or calls clearData. clearData asks for confirmation, deletes everything
 * under Values.SDCARD_DIR on a worker thread, and shows the completion toast through a Handler
 * created on the UI thread. context is set only in init, and onClick and clearData both read it,
 * so clicks depend on init having already run.
 */
package com.dralaro.smart_baotuquanhuadenghui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.Values;

import java.io.File;

/*
 * 设置
 */
public class SettingActivity extends StyleSlidingBackAnimActivity {
	private Context context;

	private ImageView bn_back;// 返回

	private LinearLayout ll_shoucang;// 收藏
	private LinearLayout ll_lixian;// 离线
	private LinearLayout ll_qlhc;// 清除缓存
	private LinearLayout ll_gywm;// 关于我们
	private LinearLayout ll_bbgx;// 版本更新
	private LinearLayout ll_qrcode;// 二维码
	private LinearLayout ll_fkyj;// 反馈意见
	private TextView tv_banben;
	/**
	 * Built anew on each confirmed clear and kept as a field so the worker thread can cancel the
	 * same dialog it belongs to.
	 */
	private ProgressDialog pd;
	/**
	 * Created lazily by clearData on the UI thread and then reused, so its handleMessage always
	 * runs on that thread.
	 */
	private Handler handler;// 消息处理
	private ImageView iv_tishi;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_more;
	}

	@Override
	public void findView() {
		bn_back = (ImageView) findViewById(R.id.bn_back);
		ll_shoucang = (LinearLayout) findViewById(R.id.ll_shoucang);
		ll_lixian = (LinearLayout) findViewById(R.id.ll_lixian);
		ll_qlhc = (LinearLayout) findViewById(R.id.ll_qlhc);
		ll_gywm = (LinearLayout) findViewById(R.id.ll_gywm);
		ll_bbgx = (LinearLayout) findViewById(R.id.ll_bbgx);
		ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
		ll_fkyj = (LinearLayout) findViewById(R.id.ll_fkyj);
		tv_banben = (TextView) findViewById(R.id.tv_banben);

		bn_back.setOnClickListener(this);
		ll_shoucang.setOnClickListener(this);
		ll_qlhc.setOnClickListener(this);
		ll_lixian.setOnClickListener(this);
		ll_gywm.setOnClickListener(this);
		ll_bbgx.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		ll_fkyj.setOnClickListener(this);

		// The version is looked up from this app's own package, so the exception is only caught
		// and logged; tv_banben then keeps whatever text the layout gives it.
		try {
			String verName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			tv_banben.setText("v" + verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 提示
		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);

		CCM_SharePreference sp = new CCM_SharePreference(this,
				"sp_name");
		// The flag defaults to false, so the hint shows only on the first visit. It is saved as
		// true right away, so it stays hidden on later visits even if the user never taps it.
		if (sp.readBoolean("sp_no_frist_shezhi", false)) {
			iv_tishi.setVisibility(View.GONE);
		} else {
			iv_tishi.setVisibility(View.VISIBLE);
			// The click listener is attached only on the first visit, so the iv_tishi case in
			// onClick can only fire then.
			iv_tishi.setOnClickListener(this);
			sp.saveBoolean("sp_no_frist_shezhi", true);
		}

	}

	@Override
	public void init() {
		context = this;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:// 返回
			finish();
			// Uses the same animation pair as onBackPressed, so both ways of leaving look alike.
			this.overridePendingTransition(R.anim.activity_yuandian,
					R.anim.activity_exit_left);
			break;

		case R.id.ll_shoucang:// 我的收藏
			startActivity(new Intent(context, ShouCangActivity.class));
			break;
		case R.id.ll_lixian:// 离线下载
			startActivity(new Intent(context, LiXianActivity.class));
			break;
		case R.id.ll_qlhc:// 清理缓存
			clearData();
			break;
		case R.id.ll_gywm:// 关于我们
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.ll_qrcode:// 二维码
			startActivity(new Intent(context, QRCodeActivity.class));
			break;
		case R.id.ll_fkyj:// 反馈意见
			startActivity(new Intent(context, FanKuiActivity.class));
			break;
		case R.id.ll_bbgx:// 版本更新
			// The whole update check is handed to UpDateAPI; nothing here waits for its result.
			new UpDateAPI(this.context, true).execute();
			break;
		case R.id.iv_tishi:// 提示
			iv_tishi.setVisibility(View.GONE);
			break;

		}

	}

	private void clearData() {
		if (handler == null) {
			// The no-argument Handler binds to the current thread's Looper. It is created here, on
			// the UI thread, so the toast can be posted from the worker thread below. The
			// message's what value is never read.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Toast.makeText(context, "清理完成", Toast.LENGTH_SHORT).show();
				}
			};
		}
		AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage("是否销毁所有浏览和下载数据？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pd = new ProgressDialog(context);
								pd.setTitle("温馨提示");
								pd.setMessage("正在清除缓存请稍后...");
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// Non-cancelable, so the spinner stays up until the worker thread
								// cancels it after the delete finishes.
								pd.setCancelable(false);
								pd.show();

								// The recursive delete runs off the UI thread, so a large cache
								// does not freeze the screen.
								new Thread() {
									public void run() {
										Cai_DataCleanManager dataCleanManager = new Cai_DataCleanManager();

										File file = new File(
												Values.SDCARD_DIR);

										dataCleanManager
												.RecursionDeleteFile(file);

										// Cancel comes before the message is sent, so the spinner
										// is gone before the toast appears.
										pd.cancel();

										handler.sendEmptyMessage(1);
									};
								}.start();

							}
						}).create();

		dlg.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.activity_yuandian,
				R.anim.activity_exit_left);
	}

}
