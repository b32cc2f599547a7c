/*
 * Static checks for whether an active network connection is available and whether the GPS location
 * provider is enabled.
 */
package com.dralaro.cai_lib.tolls;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {
	/**
	 * 判断网络是否可用
	 */
	public static boolean detect(Activity act) {
		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) act.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (cwjManager != null) {
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			// A missing connectivity service or no active network both leave the result false; an
			// active network must also report isAvailable.
			if (info != null && info.isAvailable()) {
				netStatus = true;
			}
		}

		return netStatus;
	}

	public static boolean isGpsEnable(Context mContext) {
		LocationManager locationManager = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
		// 判断GPS模块是否开启
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}
}
