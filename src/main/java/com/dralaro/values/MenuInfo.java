/*
 * Serializable home menu category holding an id, a separate categoryId and a title, all read-only.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 首页菜单 (分类)
 */
public class MenuInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int categoryId;
	private String title;

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}
}
