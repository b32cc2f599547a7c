/*
 * Runs the Baidu LocationClient with GPS on, bd09ll coordinates and a fix every 2000 ms. It starts
 * in onStart and stops in onDestroy. Each fix is stored in the LocationInfo singleton and then
 * announced with two broadcasts.
 */
package com.dralaro.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.Values;

public class LoctionService extends Service {
	LocationClient mLocClient;
	/**
	 * Inner class instance, so its broadcasts are sent through this service.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span in milliseconds: a new fix is requested every two seconds.
		option.setScanSpan(2000);
		mLocClient.setLocOption(option);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Mlog.d("Service Destroy");
		GPSClose();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Mlog.d("Service   Start");
		GPSOpen();
	}

	private void GPSOpen() {
		mLocClient.start(); // 开启定位
	}

	private void GPSClose() {
		mLocClient.stop(); // 关闭定位
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stored before broadcasting, so receivers reading LocationInfo see this fix.
			LocationInfo.getInstance().setLocation(location);
			Intent updateLoc = new Intent(Values.IF_LOC_UPDATE);
			sendBroadcast(updateLoc);
			
			Intent updateMapLoc = new Intent(Values.IF_LOC_UPDATE_MAP);
			sendBroadcast(updateMapLoc);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
