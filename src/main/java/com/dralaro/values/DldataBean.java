/*
 * Serializable download descriptor for a site's offline data. It holds a version string, three
 * alternative hosts, a data path to append to a host, and background and brief audio lists. Every
 * field is read-only.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 景区离线数据的下载信息，保存为 .JqData/<site>/dldata
 */
public class DldataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	/**
	 * Three separate host fields with getters only; nothing here picks one of them.
	 */
	private String host1;
	private String host2;
	private String host3;
	/** 数据包的路径，接在 host 后 **/
	private String dataUrl;
	/** 背景音频 **/
	private List<AudioBean> backgroundAudioes;
	/** 简介音频 **/
	private List<AudioBean> briefAudioes;

	public String getVersion() {
		return version;
	}

	public String getHost1() {
		return host1;
	}

	public String getHost2() {
		return host2;
	}

	public String getHost3() {
		return host3;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public List<AudioBean> getBackgroundAudioes() {
		return backgroundAudioes;
	}

	public List<AudioBean> getBriefAudioes() {
		return briefAudioes;
	}
}
