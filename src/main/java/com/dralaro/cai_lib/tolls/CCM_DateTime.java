/*
 * Captures the time once, in the calendar field at construction, so every formatter and getter
 * reports that moment rather than the time of the call; a fresh time needs a new instance.
 * Datetime2 and StringToLong share one pattern, so their strings round-trip to the second in the
 * device's default time zone.
 */
package com.dralaro.cai_lib.tolls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间工具，实例创建时取当前时间。
 */
public class CCM_DateTime {
	private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
	private Calendar calendar = Calendar.getInstance();

	/**
	 * 显示用的当前时间，例如下拉刷新的"最近更新"
	 */
	public String Datetime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss，可用StringToLong还原
	 */
	public String Datetime2() {
		return new SimpleDateFormat(FORMAT_FULL, Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转毫秒值；null或格式不对时返回0（最早的时间）
	 */
	public long StringToLong(String time) {
		if (time == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(FORMAT_FULL, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 月份从1开始
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * 毫秒转"1时2分5秒"，为0的部分不显示
	 */
	public String millisecondsToString(int milliseconds) {
		// Integer division drops leftover milliseconds: 3725999 gives 3725 seconds, which is 1
		// hour, 2 minutes and 5 seconds, and anything under 1000 ms yields an empty string.
		int seconds = milliseconds / 1000;
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		StringBuilder result = new StringBuilder();
		if (hour != 0) {
			result.append(hour).append("时");
		}
		if (minute != 0) {
			result.append(minute).append("分");
		}
		if (second != 0) {
			result.append(second).append("秒");
		}
		return result.toString();
	}
}
