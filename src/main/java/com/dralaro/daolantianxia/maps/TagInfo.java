package com.dralaro.daolantianxia.maps;

/**
 * 路线的中心点、缩放层级和该层级下的地图尺寸（MapDataTools.RoutePolyg 的结果）。
 */
public class TagInfo {
	private double lat;
	private double lng;
	private TiledScrollView.ZoomLevel lv;
	private int dituwight;
	private int dituheight;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public TiledScrollView.ZoomLevel getLv() {
		return lv;
	}

	public void setLv(TiledScrollView.ZoomLevel lv) {
		this.lv = lv;
	}

	public int getDituwight() {
		return dituwight;
	}

	public void setDituwight(int dituwight) {
		this.dituwight = dituwight;
	}

	public int getDituheight() {
		return dituheight;
	}

	public void setDituheight(int dituheight) {
		this.dituheight = dituheight;
	}
}
