/*
 * Sub-category entry with an id, title, brief and image url. hasData and allTag have setters, so a
 * list can add a footer row whose allTag says whether loading is still going on or finished.
 */
package com.dralaro.values;

/**
 * 标签 (分类下的子分类)；hasData 行是列表底部的加载行
 */
public class TagInfo {

	private int id;
	private String title;
	private String brief;
	private String imageUrl;
	/**
	 * Defaults to false, which marks an ordinary entry.
	 */
	private boolean hasData;
	/** 加载行：true = 没有更多，false = 加载中 **/
	private boolean allTag;

	public TagInfo() {
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getImageUrl() {
		return imageUrl;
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
