/*
 * Serializable itinerary with a title, price, image and creation time, plus one RouteInfo per day.
 * Its fields are read-only.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 行程
 */
public class GuideInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String createdAt;
	/**
	 * price and unitNum are Strings, so callers parse them before any arithmetic.
	 */
	private String price;
	private String titleImageUrl;
	/** 每天一条 **/
	private List<RouteInfo> routes;
	private String unitNum;

	public GuideInfo() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getPrice() {
		return price;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public List<RouteInfo> getRoutes() {
		// Returns the stored list itself, which is null when none was set.
		return routes;
	}

	public String getUnitNum() {
		return unitNum;
	}
}
