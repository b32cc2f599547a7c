// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * Something placed on a BaiduMap until it is removed or the map is cleared.
 */
public abstract class Overlay {

	private final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
