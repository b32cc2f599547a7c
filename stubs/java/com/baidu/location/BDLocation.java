// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from the app's callers.
package com.baidu.location;

/**
 * One position reported by LocationClient.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
