/*
 * Holds the url of a news item's title image; read-only.
 */
package com.dralaro.values;

/**
 * 资讯的标题图
 */
public class TitleImageInfo {

	private String url;

	public String getUrl() {
		return url;
	}
}
