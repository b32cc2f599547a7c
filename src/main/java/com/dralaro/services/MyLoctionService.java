/*
 * Tracks GPS position and reacts when the device enters a map area. The platform LocationManager
 * stores the latest fix after skipping the first two. A background thread sends a numbered message
 * every two seconds to a handler on the service's main thread. Each handled message saves
 * latitude, longitude and a scroll flag to preferences and broadcasts MY_IF_LOC_UPDATE. When
 * MapDataTools finds the position inside a newly entered area, the handler saves that area,
 * broadcasts MY_IF_ICON_UPDATE and starts the music service to play its audio. GPSTag keeps the
 * thread running between GPSOpen and GPSClose.
 */
package com.dralaro.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dralaro.audio.PlayerMsg;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.daolantianxia.maps.MapDataTools;
import com.dralaro.daolantianxia.maps.MyLnglat;
import com.dralaro.smart_baotuquanhuadenghui.MapJQActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.Values;

import java.util.ArrayList;
import java.util.List;

public class MyLoctionService extends Service {

	private Context context;

	private LoctionThread loctionThread;

	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Loop condition of LoctionThread: set true in GPSOpen, false in GPSClose.
	 */
	private boolean GPSTag;
	/**
	 * Stays null until the third fix arrives; the handler returns early while it is null.
	 */
	private Location location;

	private MapDataTools mapDataTools;
	/**
	 * Areas already handled; only builds whose APPID differs from DS_ID add to it, so there each
	 * area triggers once per service instance.
	 */
	private List<Integer> spots = new ArrayList<Integer>();
	private MyLnglat[] myLnglats = new MyLnglat[0];

	private CCM_SharePreference sp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		sp = new CCM_SharePreference(context);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			// Counts skipped fixes; after two, every fix replaces location.
			int num = 0;

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location loc) {

				// 忽略最初的两次定位结果
				if (num < 2) {
					num++;
					return;
				}

				location = loc;
			}
		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Fetched on each start, before GPS is opened, so the handler has area data by the time
		// messages arrive.
		mapDataTools = MapDataTools.getMapDataTools(context);
		GPSOpen();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GPSClose();
	}

	private void GPSOpen() {
		// Only fine location is checked; without it a toast is shown and neither updates nor the
		// thread start.
		if (PermissionTool.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Utils.showToast(this, "请先设置定位权限");
		} else {
			// Updates at most every 1000 ms and only after 3 m of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 3, locationListener);
			GPSTag = true;
			loctionThread = new LoctionThread();
			loctionThread.start();

		}
	}

	private void GPSClose() {
		// Removal is skipped only when both fine and coarse permission are missing.
		if (PermissionTool.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& PermissionTool.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Utils.showToast(this, "请先设置定位权限");
		} else {
			locationManager.removeUpdates(locationListener);
			GPSTag = false;
		}
	}

	private class LoctionThread extends Thread {
		@Override
		public void run() {
			// Counts 0 to 100, then wraps to 3, so the values 0 to 2 that the handler ignores
			// occur only in the first six seconds.
			int i = 0;
			while (GPSTag) {
				try {
					sleep(2000);
					handler.sendEmptyMessage(i);
					if (i < 100) {
						i++;
					} else {
						i = 3;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

	/**
	 * Created without a Looper during service construction, so it is bound to the main thread and
	 * handleMessage runs there, not on LoctionThread.
	 */
	Handler handler = new Handler() {

		private int loc = -1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (location == null || msg.what <= 2)
				return;

			double lat = location.getLatitude();
			double lng = location.getLongitude();
			updateloction(lat, lng, msg.what);

			MyLnglat lnglat = new MyLnglat(lng, lat);
			Mlog.d(lnglat.toString());

			// -1 is treated as outside every area; returning then leaves this.loc unchanged, so A,
			// outside, A does not play A again.
			int loc = mapDataTools.PolygId(lnglat);

			if (loc == -1)
				return;
			if (loc == this.loc)
				return;

			if (spots.contains(loc))
				return;

			this.loc = loc;

			// Path A to B to A plays A, B in builds whose APPID differs from DS_ID, since spots
			// blocks repeats. In the DS_ID build it plays A, B, A.
			if (!Values.APPID.equals(Values.DS_ID)) {
				spots.add(loc);
				checkIcon(mapDataTools.getJinDians().get(loc).getId(), loc, true);
			} else {
				checkIcon(mapDataTools.getJinDians().get(loc).getId(), loc, false);
			}

			Intent intent = new Intent();
			// 启动音乐播放service
			intent.setAction("com.dralaro.audio.MUSIC_SERVICE");
			// Setting the package makes the action intent explicit, which startService requires on
			// newer Android versions.
			intent.setPackage(getPackageName());
			intent.putExtra("id", mapDataTools.getJinDians().get(loc).getId());
			intent.putExtra("routeId", MapJQActivity.routeId);
			intent.putExtra("MSG", PlayerMsg.PLAY_MSG);
			startService(intent);

		}
	};

	private boolean isScoll = true;

	private void updateloction(double lat, double lng, int num) {
		sp.saveString("loc_lat", lat + "");
		sp.saveString("loc_lng", lng + "");

		// The saved flag is true only when num is a multiple of 8, roughly every 16 seconds: num 8
		// saves true, num 9 saves false.
		if (isScoll) {

			isScoll = false;

		}
		if (num % 8 == 0) {

			isScoll = true;
		}
		sp.saveBoolean("loc_isScoll", isScoll);

		Intent UpdateLoc = new Intent(Values.MY_IF_LOC_UPDATE);
		sendBroadcast(UpdateLoc);

	}

	private void checkIcon(String id, int num, boolean cIcon) {
		sp.saveString("jingdianId", id);
		// The position is saved one-based, so area index 0 is stored as 1.
		sp.saveInt("jingdianNum", num + 1);

		Intent CheckIcon = new Intent(Values.MY_IF_ICON_UPDATE);
		CheckIcon.putExtra("checkIcon", cIcon);
		sendBroadcast(CheckIcon);

	}

}
