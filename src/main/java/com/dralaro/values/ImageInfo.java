/*
 * Serializable wrapper around one thumb_url string, which is a web address or a local file path.
 * DetailPicViewPager tells the two apart by its isLocal flag.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 图片：网络地址或本地文件路径
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String thumb_url;

	public ImageInfo() {
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
}
