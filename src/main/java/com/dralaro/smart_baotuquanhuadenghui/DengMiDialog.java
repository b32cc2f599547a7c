package com.dralaro.smart_baotuquanhuadenghui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralaro.services.DengHuiService;

/**
 * 猜灯谜活动提示框, opened by DengHuiService when a riddle session starts. It shows the service's
 * countdown, closes when the session ends, and leads to the riddle list.
 */
public class DengMiDialog extends Activity implements View.OnClickListener {

	private TextView tv_time;
	private TimeReceiver timeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daolan_dialog_dengmi);
		// "type" is the index of the session among the configured release times.
		int type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.tv_title)).setText("第" + (type + 1) + "场猜灯谜活动开始了");
		tv_time = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.bn_go).setOnClickListener(this);
		findViewById(R.id.bn_close).setOnClickListener(this);

		timeReceiver = new TimeReceiver();
		registerReceiver(timeReceiver, new IntentFilter(DengHuiService.ACTION_TIME));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bn_go) {
			Intent intent = new Intent(this, NewsListActivity.class);
			intent.putExtra("title", "趣味猜灯谜");
			intent.putExtra("id", 42);
			intent.putExtra("animType", 4);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	private class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(DengHuiService.TAG_CLOSE, false)) {
				finish();
			} else {
				tv_time.setText(intent.getStringExtra(DengHuiService.ACTION_TIME));
			}
		}
	}
}
