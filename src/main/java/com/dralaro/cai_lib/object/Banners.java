/*
 * Holder with getters only; nothing in this class assigns title or imageUrl.
 */
package com.dralaro.cai_lib.object;

/**
 * 画廊的一项
 */
public class Banners {

	private String title;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
