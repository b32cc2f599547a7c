/*
 * Serializable audio entry with a numeric id, a download url and an attach type. Per the class
 * comment, the id names the saved file: id 7 becomes 7.mp3.
 */
package com.dralaro.values;

import java.io.Serializable;

/**
 * 音频文件，保存为 <id>.mp3
 */
public class AudioBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private int attachType;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getAttachType() {
		return attachType;
	}
}
