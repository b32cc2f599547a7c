// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change of map status made by MapStatusUpdateFactory: a new centre and/or zoom, or a box to fit
 * into the view.
 */
public class MapStatusUpdate {

	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** The status after this change, for a view of the given size, with the zoom kept in range. */
	MapStatus apply(MapStatus status, int width, int height, float minZoom, float maxZoom) {
		LatLng newTarget = target != null ? target : status.target;
		float newZoom = zoom != null ? zoom : status.zoom;
		if (bounds != null) {
			newTarget = bounds.getCenter();
			double spanX = bounds.northeast.longitude - bounds.southwest.longitude;
			double spanY = MapStatus.mercatorY(bounds.northeast.latitude)
					- MapStatus.mercatorY(bounds.southwest.latitude);
			if (spanX <= 0 && spanY <= 0)
				newZoom = maxZoom;
			else if (width > 0 && height > 0)
				// the largest zoom at which the box fits: pixelsPerDegree(zoom) * span <= view size
				newZoom = (float) (Math.log(Math.min(width / spanX, height / spanY) * 360 / 256) / Math.log(2));
		}
		newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
		return new MapStatus(newTarget, newZoom, width, height);
	}
}
