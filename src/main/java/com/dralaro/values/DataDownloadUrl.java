/*
 * Mutable holder for one download run: data package zip urls, two lists of audio entries and a
 * hasData flag. Every field has a getter and setter and starts as null or false.
 */
package com.dralaro.values;

import java.util.List;

/**
 * 需要下载的数据包和音频
 */
public class DataDownloadUrl {

	private List<String> zipUrl;
	private List<AudioBean> bgA;
	private List<AudioBean> bfA;
	/**
	 * Stays false until setHasData is called.
	 */
	private boolean hasData;

	public DataDownloadUrl() {
	}

	public List<String> getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(List<String> zipUrl) {
		this.zipUrl = zipUrl;
	}

	public List<AudioBean> getBgA() {
		return bgA;
	}

	public void setBgA(List<AudioBean> bgA) {
		this.bgA = bgA;
	}

	public List<AudioBean> getBfA() {
		return bfA;
	}

	public void setBfA(List<AudioBean> bfA) {
		this.bfA = bfA;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
}
