/*
 * Only the exact lowercase "null" is blanked; "NULL" or " null" are returned unchanged.
 */
package com.dralaro.cai_lib.tolls;

public class Cai_Null {

	/**
	 * 显示用文字：null以及json中的"null"都变成""，结果不会为null
	 */
	public static String setText(String text) {
		if (text == null || text.equals("null")) {
			return "";
		}
		return text;
	}
}
