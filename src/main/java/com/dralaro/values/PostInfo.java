/*
 * Read-only news item with text fields, a date, coordinates kept as strings, an optional top or
 * recommended tag and a TitleImageInfo holding the image url. Unlike TagInfo and UnitDetailInfo,
 * it has no setters at all.
 */
package com.dralaro.values;

/**
 * 资讯
 */
public class PostInfo {

	private String id;
	private String title;
	private String url;
	private String brief;
	/** "yyyy-MM-dd" **/
	private String createdAt;
	/**
	 * Coordinates are strings and stay null when absent, so they need parsing before use.
	 */
	private String latitude;
	private String longitude;
	/** null、"置顶"、"推荐" **/
	private String tag;
	private TitleImageInfo titleImageInfo;
	/** 列表底部的加载行 **/
	private boolean hasData;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getBrief() {
		return brief;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getTag() {
		return tag;
	}

	public TitleImageInfo getTitleImageInfo() {
		// Returns the nested image holder, which is null when the item has none.
		return titleImageInfo;
	}

	public boolean isHasData() {
		return hasData;
	}
}
