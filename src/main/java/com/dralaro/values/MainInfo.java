/*
 * Serializable home page data: the current AppInfo, menu categories, promoted and nearby unit
 * lists, an order hint and a like count string. Only nearList has a setter, so the nearby list can
 * be replaced after loading.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据
 */
public class MainInfo implements Serializable {

	private AppInfo appInfo;
	private List<MenuInfo> typeList;
	private List<UnitDetailInfo> promoteList;
	private List<UnitDetailInfo> nearList;
	/** "promote" 时先显示推荐 **/
	private String firstContent;
	/**
	 * The like count is a String here, not an int.
	 */
	private String saygoodNum;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public List<MenuInfo> getTypeList() {
		return typeList;
	}

	public List<UnitDetailInfo> getPromoteList() {
		return promoteList;
	}

	public List<UnitDetailInfo> getNearList() {
		return nearList;
	}

	public void setNearList(List<UnitDetailInfo> nearList) {
		this.nearList = nearList;
	}

	public String getFirstContent() {
		return firstContent;
	}

	public String getSaygoodNum() {
		return saygoodNum;
	}
}
