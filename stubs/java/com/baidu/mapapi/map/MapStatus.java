// Stand-in for the Baidu map SDK's MapStatus (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * What a map shows: its centre, its zoom level and the box that its view covers at that zoom
 * (Mercator projection, 256 pixels around the world at zoom 0).
 */
public class MapStatus {

	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bound;

	MapStatus(LatLng target, float zoom, int width, int height) {
		this.target = target;
		this.zoom = zoom;
		double halfWidth = width / 2.0 / pixelsPerDegree(zoom);
		double halfHeight = height / 2.0 / pixelsPerDegree(zoom);
		double y = mercatorY(target.latitude);
		this.bound = new LatLngBounds.Builder()
				.include(new LatLng(latitude(y + halfHeight), target.longitude + halfWidth))
				.include(new LatLng(latitude(y - halfHeight), target.longitude - halfWidth)).build();
	}

	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	/** Mercator y of a latitude, in degrees like a longitude. */
	static double mercatorY(double latitude) {
		double clamped = Math.max(-85, Math.min(85, latitude));
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2)));
	}

	static double latitude(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2);
	}
}
