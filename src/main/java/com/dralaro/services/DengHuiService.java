/*
 * Watches a list of release times from Umeng online config and acts when the clock enters a window
 * around one of them. It opens DengMiDialog, shows a notification for about three seconds, and
 * broadcasts a countdown or progress text every second. The field time holds the active target,
 * and -1 means no window is running. qidong scans for a window at startup and on every minute
 * tick. The per-second runnable ends the window at time + postTime with a close broadcast and
 * resets time so the next tick can scan again.
 */
package com.dralaro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.dralaro.cai_lib.tolls.CCM_DateTime;
import com.dralaro.cai_lib.tolls.CCM_Delay;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_baotuquanhuadenghui.DengMiDialog;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class DengHuiService extends Service {
	/**
	 * Action of every status broadcast; the same string is also the extra key carrying the status
	 * text.
	 */
	public static String ACTION_TIME = "com.dralaro.dengmi.daojishi";
	/**
	 * Boolean extra key: false on every status update, true on the single broadcast that ends a
	 * window.
	 */
	public static String TAG_CLOSE = "com.dralaro.dengmi.daojishi.close";

	/**
	 * Milliseconds the window stays open after a release time; preTime is how long before it the
	 * window opens.
	 */
	private long postTime;
	private long preTime;
	/**
	 * Release time strings, each parsed by CCM_DateTime.StringToLong; an entry's array index is
	 * sent to the dialog as "type".
	 */
	private String[] releaseTime;

	private long time = -1;

	private Context mContext;

	private CCM_DateTime ccm_dateTime;

	private Handler handler;
	private Runnable runnable;

	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;

	private IntentFilter mFilter;
	private TimeTickReceiver mTickReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;

		// Template whose icon, ticker and default sound are copied into the builder in qidong.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.ic_launcher;
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;// 声音默认
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		ccm_dateTime = new CCM_DateTime();

		String btqdhReleaseTime = OnlineConfigAgent.getInstance().getConfigParams(this, "BtqdhReleaseTime");
		String btqdhPreTime = OnlineConfigAgent.getInstance().getConfigParams(this, "BtqdhPreTime");
		String btqdhPostTime = OnlineConfigAgent.getInstance().getConfigParams(this, "BtqdhPostTime");
		Mlog.d("btqdhReleaseTime : " + btqdhReleaseTime);
		Mlog.d("btqdhPreTime : " + btqdhPreTime);
		Mlog.d("btqdhPostTime : " + btqdhPostTime);
		// The config values are seconds, scaled to milliseconds, e.g. "600" becomes 600000.
		try {
			preTime = Long.parseLong(btqdhPreTime);
			postTime = Long.parseLong(btqdhPostTime);
		} catch (NumberFormatException e) {
			// Not synced yet, the values are empty: both stay 0, so no window opens.
		}
		preTime = preTime * 1000;
		postTime = postTime * 1000;
		// Each comma-separated piece is one release time.
		releaseTime = btqdhReleaseTime.split(",");

		// ACTION_TIME_TICK arrives once a minute and must be registered at runtime, so a window is
		// noticed up to a minute after it opens.
		mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_TIME_TICK);
		mFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mTickReceiver = new TimeTickReceiver();
		registerReceiver(mTickReceiver, mFilter);
		handler = new Handler();
		// Sends the countdown while the target lies ahead and the in-progress text after it, then
		// reposts itself one second later.
		runnable = new Runnable() {

			@Override
			public void run() {

				// 当前时间毫秒值
				long nowTime = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.setAction(ACTION_TIME);
				intent.putExtra(TAG_CLOSE, false);
				// 当目标时间大于当前时间，倒计时
				if (nowTime < time) {
					// Remaining milliseconds are cast to int, so this holds for gaps below
					// Integer.MAX_VALUE ms, about 24.8 days.
					intent.putExtra(ACTION_TIME, "猜谜倒计时:" + ccm_dateTime.millisecondsToString((int) (time - nowTime)));
				} else {

					intent.putExtra(ACTION_TIME, "猜灯谜抢答中");
				}
				sendBroadcast(intent);

				// Reposted before the end check, so the removeCallbacks below is what cancels this
				// just-queued run.
				handler.postDelayed(this, 1000);

				// With postTime 1800000 the loop ends 30 minutes after the target time.
				if (nowTime >= time + postTime) {

					Intent closeIntent = new Intent();
					closeIntent.setAction(ACTION_TIME);
					closeIntent.putExtra(TAG_CLOSE, true);
					sendBroadcast(closeIntent);

					handler.removeCallbacks(runnable);
					// Back to -1 so the next minute tick lets qidong look for another window.
					time = -1;
				}
			}
		};

		// Initial scan, so a window already open when the service starts is caught without waiting
		// for the next tick.
		qidong();
	}

	private class TimeTickReceiver extends BroadcastReceiver {

		private boolean flag ;
		public TimeTickReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

				qidong();
			} else {
				// flag flips on each ACTION_TIME_CHANGED broadcast.
				if(flag){
					flag = false;
				}else{
					flag=true;
				} 
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY makes the system recreate the service after killing it, which runs onCreate
		// and its initial scan again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the per-second loop and the tick receiver before the service goes away.
		handler.removeCallbacks(runnable);
		unregisterReceiver(mTickReceiver);
	}

	private void qidong() {

		// Skips scanning while a window is active, so a running countdown is not restarted.
		if (time == -1) {

			long nowtime = System.currentTimeMillis();
			for (int i = 0; i < releaseTime.length; i++) {

				int dateIndex = i;
				long otherTime = ccm_dateTime.StringToLong(releaseTime[dateIndex]);

				// Strict bounds: a release at 20:00 with preTime 600000 and postTime 1800000 opens
				// from just after 19:50 to just before 20:30. With both at 0, no moment qualifies.
				if (nowtime > (otherTime - preTime) && nowtime < (otherTime + postTime)) {
					time = otherTime;
					handler.postDelayed(runnable, 1000);

					Intent intent = new Intent(mContext, DengMiDialog.class);
					intent.putExtra("type", dateIndex);
					// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("animType", 1);
					mContext.startActivity(intent);

					messageNotification = new Notification.Builder(mContext).setSmallIcon(messageNotification.icon).setTicker(messageNotification.tickerText).setDefaults(messageNotification.defaults).setContentTitle("新消息").setContentText("猜谜活动开始了").build();
					messageNotificatioManager.notify(1000, messageNotification);
					// CCM_Delay gets 3000 and a callback that cancels all of this app's
					// notifications.
					new CCM_Delay(3000, new CCM_Delay.DelayIF() {

						@Override
						public void operate() {
							messageNotificatioManager.cancelAll();
						}
					});

				}
			}
		}
	}
}
