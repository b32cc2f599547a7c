// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * A map icon: the drawable resource it is made from.
 */
public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
