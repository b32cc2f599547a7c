/*
 * Serializable entry for one city or scenic site, told apart by rangeFlag. It carries an id and
 * key, display text, an initial letter for sorting, coordinates, and image and QR code links. Only
 * id, appKey, title and brief have setters, and brief has no getter.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 应用 (地市或景区)
 */
public class AppInfo implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized copies be read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String appKey;
	private String title;
	private String brief;
	/** 首字母 "A".."Z" **/
	private String sortKey;
	private String cityName;
	/** 1 = 地市，2 = 景区 **/
	private int rangeFlag;
	private String relativeId;
	/**
	 * Latitude and longitude stay 0 when they are never set.
	 */
	private double latitude;
	private double longitude;
	private String downloadQRCode;
	/**
	 * saygood is a String here, whereas AssetsPicInfo keeps the same count as an int.
	 */
	private String saygood;
	private String titleImageUrl;

	public AppInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getCityName() {
		return cityName;
	}

	public int getRangeFlag() {
		return rangeFlag;
	}

	public String getRelativeId() {
		return relativeId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDownloadQRCode() {
		return downloadQRCode;
	}

	public String getSaygood() {
		return saygood;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}
}
