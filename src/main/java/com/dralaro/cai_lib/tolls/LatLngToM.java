/*
 * Computes great-circle distance with the haversine formula on a sphere of 6378137 m; one degree
 * of latitude at equal longitude is 0.0174533 rad, about 111319 m.
 */
package com.dralaro.cai_lib.tolls;

import java.util.Locale;

/**
 * 两个经纬度之间的球面距离
 */
public class LatLngToM {
	private static final double EARTH_RADIUS = 6378137.0;// 地球半径（米）

	/**
	 * 距离（米），参数顺序：纬度A、经度A、纬度B、经度B
	 */
	public double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLatA = Math.toRadians(lat_a);
		double radLatB = Math.toRadians(lat_b);
		double a = radLatA - radLatB;
		double b = Math.toRadians(lng_a) - Math.toRadians(lng_b);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLatA) * Math.cos(radLatB) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 显示用距离：不足1000米显示"xxxm"，否则显示"x.xkm"
	 */
	public String gps2String(double lat_a, double lng_a, double lat_b, double lng_b) {
		double m = gps2m(lat_a, lng_a, lat_b, lng_b);
		// Rounding happens before the threshold, so 999.6 m becomes 1000 and shows as "1.0km",
		// while 999.4 m shows as "999m".
		long meters = Math.round(m);
		if (meters < 1000) {
			return meters + "m";
		}
		return String.format(Locale.CHINA, "%.1fkm", m / 1000);
	}
}
