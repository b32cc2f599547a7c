/*
 * Process-wide singleton holding the latest location. getInstance creates it lazily under the
 * class lock. setLocation copies latitude and longitude from a BDLocation.
 */
package com.dralaro.values;

import com.baidu.location.BDLocation;

/**
 * 当前定位 (百度 bd09ll)，LoctionService 每次定位后更新；没有定位前经纬度为 0
 */
public class LocationInfo {

	private static LocationInfo instance;

	private double lat;
	private double lng;

	private LocationInfo() {
	}

	public static synchronized LocationInfo getInstance() {
		if (instance == null) {
			instance = new LocationInfo();
		}
		return instance;
	}

	public void setLocation(BDLocation location) {
		// A null fix is ignored, so the previous coordinates remain.
		if (location == null)
			return;
		lat = location.getLatitude();
		lng = location.getLongitude();
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
