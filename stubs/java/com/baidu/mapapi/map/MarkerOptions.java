// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Gathers a Marker's options for BaiduMap.addOverlay; the draggable flag is stored but Marker
 * never reads it, unlike Baidu, where it lets the user drag the marker.
 */
public class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	boolean draggable;
	Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay newOverlay(BaiduMap map) {
		return new Marker(map, this);
	}
}
