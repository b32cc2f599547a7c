/*
 * Serializable unit record used both as a detail page model and as a list row. Most fields are
 * strings, including counts, coordinates and rating; only created is a Date. The 19-argument
 * constructor hands everything to setUnitDetailInfo. That method sets the core list fields in one
 * call and leaves the detail-only fields and the footer flags as they were.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 单位 (景点、景区、餐饮等) 详情；也用作列表行，hasData 行是列表底部的加载行
 */
public class UnitDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scope;
	private String android;
	private String source_id;
	private String thumb_url;
	private String unit_id;
	/**
	 * saygood, comment_num and rating are strings. Utils.dianZan takes an int, so saygood must be
	 * parsed before it is formatted.
	 */
	private String saygood;
	private String file_name;
	private String type_code;
	private String author;
	/** Gson 按 "yyyy-MM-dd HH:mm" 解析 **/
	private Date created;
	private String address;
	private String comment_num;
	/** "1" = 景区，"1".."4" 对应地图图标 **/
	private String unit_type;
	/**
	 * Coordinates are strings and are among the few fields with their own setters.
	 */
	private String longitude;
	private String latitude;
	private String rating;
	private String unit_name;
	private String brief;
	/**
	 * Each recommended item is another UnitDetailInfo and can carry its own recommend list.
	 */
	private List<UnitDetailInfo> recommend;
	private String introduction;
	private String contact_info;
	private String open_time;
	private String price_average;
	private String price_info;
	private String traffic_info;
	/**
	 * A list of ImageInfo, the same type DetailPicViewPager takes.
	 */
	private List<ImageInfo> images;
	/** 景区有自己的应用时不为 null **/
	private AppInfo app;
	/** null、"置顶"、"推荐" **/
	private String tag;
	/** 列表底部的加载行 **/
	private boolean hasData;
	/** 加载行：true = 没有更多，false = 加载中 **/
	private boolean allTag;

	/**
	 * Leaves every field null or false until the setters or a deserializer fill it.
	 */
	public UnitDetailInfo() {
	}

	public UnitDetailInfo(String scope, String android, String source_id,
			String thumb_url, String unit_id, String saygood, String file_name,
			String type_code, String author, Date created, String address,
			String comment_num, String unit_type, String longitude,
			String latitude, String rating, String unit_name, String brief,
			List<UnitDetailInfo> recommend) {
		// Delegates, so construction and later refilling share one assignment path.
		setUnitDetailInfo(scope, android, source_id, thumb_url, unit_id,
				saygood, file_name, type_code, author, created, address,
				comment_num, unit_type, longitude, latitude, rating, unit_name,
				brief, recommend);
	}

	/**
	 * Overwrites all 19 core fields, nulls included. introduction, contact_info, open_time, the
	 * price fields, traffic_info, images, app, tag, hasData and allTag keep their previous values.
	 */
	public void setUnitDetailInfo(String scope, String android,
			String source_id, String thumb_url, String unit_id, String saygood,
			String file_name, String type_code, String author, Date created,
			String address, String comment_num, String unit_type,
			String longitude, String latitude, String rating, String unit_name,
			String brief, List<UnitDetailInfo> recommend) {
		this.scope = scope;
		this.android = android;
		this.source_id = source_id;
		this.thumb_url = thumb_url;
		this.unit_id = unit_id;
		this.saygood = saygood;
		this.file_name = file_name;
		this.type_code = type_code;
		this.author = author;
		this.created = created;
		this.address = address;
		this.comment_num = comment_num;
		this.unit_type = unit_type;
		this.longitude = longitude;
		this.latitude = latitude;
		this.rating = rating;
		this.unit_name = unit_name;
		this.brief = brief;
		this.recommend = recommend;
	}

	public String getScope() {
		return scope;
	}

	public String getAndroid() {
		return android;
	}

	public String getSource_id() {
		return source_id;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	/**
	 * Setters exist only for thumb_url, unit_id, unit_name, coordinates, recommend and the footer
	 * flags. The other core fields change only through setUnitDetailInfo, and the detail fields
	 * have no setter.
	 */
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public String getSaygood() {
		return saygood;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getType_code() {
		return type_code;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Returns the stored Date itself; Date is mutable, so changing the returned object changes
	 * this record.
	 */
	public Date getCreated() {
		return created;
	}

	public String getAddress() {
		return address;
	}

	public String getComment_num() {
		return comment_num;
	}

	public String getUnit_type() {
		return unit_type;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getRating() {
		return rating;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}

	public String getBrief() {
		return brief;
	}

	/**
	 * Returns the stored list, not a copy, or null when none was set.
	 */
	public List<UnitDetailInfo> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<UnitDetailInfo> recommend) {
		this.recommend = recommend;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getContact_info() {
		return contact_info;
	}

	public String getOpen_time() {
		return open_time;
	}

	public String getPrice_average() {
		return price_average;
	}

	public String getPrice_info() {
		return price_info;
	}

	public String getTraffic_info() {
		return traffic_info;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public AppInfo getApp() {
		return app;
	}

	public String getTag() {
		return tag;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public boolean isAllTag() {
		return allTag;
	}

	public void setAllTag(boolean allTag) {
		this.allTag = allTag;
	}
}
