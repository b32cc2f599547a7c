// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), written from the app's callers.
package com.baidu.mapapi.map;

/**
 * A named place of the base map (only a parameter type of BaiduMap.OnMapClickListener; no base map
 * is drawn here, so there are none).
 */
public class MapPoi {
}
