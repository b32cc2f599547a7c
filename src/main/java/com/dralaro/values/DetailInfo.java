/*
 * Read-only holder for a city introduction's page url and its title image url.
 */
package com.dralaro.values;

/**
 * 地市简介
 */
public class DetailInfo {

	private String detailUrl;
	private String titleImageUrl;

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}
}
