// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * An icon at a position on the map, with the extra info given in its MarkerOptions.
 */
public class Marker extends Overlay {

	private final LatLng position;
	private final Bundle extraInfo;
	private BitmapDescriptor icon;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		this.position = options.position;
		this.icon = options.icon;
		this.extraInfo = options.extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
