/*
 * Serializable day of an itinerary: a title and the list of units for that day, both read-only.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 行程中的一天
 */
public class RouteInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private List<UnitDetailInfo> units;

	public String getTitle() {
		return title;
	}

	public List<UnitDetailInfo> getUnits() {
		return units;
	}
}
