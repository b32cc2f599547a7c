/*
 * Three read-only AppInfo lists for the city and site switch dialog: cities, sites and promoted
 * entries.
 */
package com.dralaro.values;

import java.util.List;

/**
 * 切换地市/景区弹窗的数据
 */
public class MainAppData {

	private List<AppInfo> city;
	private List<AppInfo> site;
	private List<AppInfo> promote;

	public List<AppInfo> getCity() {
		return city;
	}

	public List<AppInfo> getSite() {
		return site;
	}

	public List<AppInfo> getPromote() {
		return promote;
	}
}
