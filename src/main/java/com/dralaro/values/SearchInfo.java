/*
 * Mutable search term with an id, the search key and a display title. Every field has a getter and
 * setter, and a new instance starts with id 0 and null strings.
 */
package com.dralaro.values;

/**
 * 搜索词 (热门、最近)
 */
public class SearchInfo {

	private int id;
	private String searchKey;
	private String title;

	public SearchInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
