package com.dralaro.daolantianxia.maps;

import java.io.Serializable;

/**
 * 经纬度点。构造时经度在前。
 */
public class MyLnglat implements Serializable {
	private static final long serialVersionUID = 1L;
	private double lng;
	private double lat;

	public MyLnglat(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public MyLnglat(String lng, String lat) {
		this(Double.parseDouble(lng), Double.parseDouble(lat));
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return lng + "," + lat;
	}
}
