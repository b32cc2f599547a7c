/*
 * Static helpers for short toasts, empty and email checks, and turning like counts and unit type
 * codes into display text.
 */
package com.dralaro.util;

import java.util.regex.Pattern;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** null 或 "" **/
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 点赞数：一万以上显示为 "1.2万" **/
	public static String dianZan(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		// Example: 12345 / 10000.0 = 1.2345, printed as 1.2万, while 9999 stays 9999 above.
		return String.format("%.1f万", num / 10000.0);
	}

	/** 单位类型的名称 **/
	public static String unitType(String unit_type) {
		if ("1".equals(unit_type))
			return "景区";
		if ("2".equals(unit_type))
			return "景点";
		if ("3".equals(unit_type))
			return "美食";
		if ("4".equals(unit_type))
			return "特产";
		// Any other code, null included, yields an empty string, never null.
		return "";
	}
}
