/*
 * Bean created empty and filled through setters, with every field null until set. id, name, locale
 * and thumb_path can be written but have no getters here, while version, the three hosts and
 * data_path can also be read back.
 */
package com.dralaro.cai_lib.infos;

/**
 * 数据包下载信息 (downloadindex)
 */
public class DataURLInfo {

	private String id;
	private String version;
	private String name;
	private String locale;
	private String host1;
	private String host2;
	private String host3;
	private String thumb_path;
	private String data_path;

	public DataURLInfo() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getHost1() {
		return host1;
	}

	public void setHost1(String host1) {
		this.host1 = host1;
	}

	public String getHost2() {
		return host2;
	}

	public void setHost2(String host2) {
		this.host2 = host2;
	}

	public String getHost3() {
		return host3;
	}

	public void setHost3(String host3) {
		this.host3 = host3;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	public String getData_path() {
		return data_path;
	}

	public void setData_path(String data_path) {
		this.data_path = data_path;
	}
}
