/*
 * Appends "width=size" to http and https addresses, after '&' if a '?' is present and after '?'
 * otherwise; null and other strings come back unchanged.
 */
package com.dralaro.tolls;

/**
 * 网络图片按显示宽度取缩略图
 */
public class PicDictToll {

	/**
	 * 网络地址加上宽度参数 width；本地文件名、路径不变
	 */
	public static String getUrl(String imageUrl, int size) {
		if (imageUrl == null || !(imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
			return imageUrl;
		}
		return imageUrl + (imageUrl.contains("?") ? "&" : "?") + "width=" + size;
	}
}
