// Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * How the map shows the user's position: the mode, whether the direction is shown and the icon.
 */
public class MyLocationConfiguration {

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public enum LocationMode {
		NORMAL
	}
}
