// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay turns into an Overlay on the map.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay(BaiduMap map);
}
