/*
 * Groups the data for a city's home page: its AppInfo, a DetailInfo introduction and a list of
 * promoted units, all read-only.
 */
package com.dralaro.values;

import java.util.List;

/**
 * 地市首页数据
 */
public class CityFaceInfo {

	private AppInfo appInfo;
	private DetailInfo detail;
	private List<UnitDetailInfo> promoteList;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public DetailInfo getDetail() {
		return detail;
	}

	public List<UnitDetailInfo> getPromoteList() {
		return promoteList;
	}
}
