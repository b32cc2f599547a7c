/*
 * Records exceptions: each one is printed as a stack trace, and when OPENLOG is set it is also
 * prepended to a text file on external storage. The three print overloads differ only in whether
 * the folder comes from the shared LOGFOLDER field. The file is read in full, then rewritten as a
 * timestamp line, the new stack trace, a blank line and the earlier contents, so the newest
 * entries come first.
 */
package com.dralaro.cai_lib.tolls;

import android.os.Environment;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

public class PrintLog {
	public static String LOGFOLDER = "";
	public static boolean OPENLOG = false;

	public static void print(Exception exception) {
		log(exception, LOGFOLDER, "");
	}

	public static void print(Exception exception, String LogName) {
		log(exception, LOGFOLDER, LogName);
	}

	/**
	 * This logFolder overrides the static LOGFOLDER for this call only.
	 */
	public static void print(Exception exception, String logFolder, String LogName) {
		log(exception, logFolder, LogName);
	}

	private static void log(Exception exception, String logFolder, String LogName) {
		exception.printStackTrace();

		if (OPENLOG == false) {
			return;
		}
		// A null or empty folder falls back to "hurray", and an empty name to "log", giving
		// external-storage/hurray/log.txt.
		if (logFolder == null || logFolder.equals("")) {
			logFolder = "hurray";
		}
		String path = Environment.getExternalStorageDirectory().toString() + "/" + logFolder + "/";
		File file = null;
		try {
			file = new File(path);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			if (LogName == null || LogName.equals("")) {
				LogName = "log";
			}
			path += LogName + ".txt";
			file = new File(path);
		} catch (Exception e) {
		}

		if (file == null) {
			return;
		}

		try {
			String body = "";
			// Old lines are rejoined with \r\n so the earlier log can be written back after the
			// new entry.
			if (file.isFile()) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(path));
					String tempString = null;
					while ((tempString = reader.readLine()) != null) {
						body += tempString + "\r\n";
					}
					reader.close();
				} catch (Exception e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
				}
			}
			PrintWriter pw = new PrintWriter(new FileOutputStream(file));
			Time t = new Time();
			t.setToNow();
			int y = t.year;
			int m = t.month;
			int d = t.monthDay;
			int h = t.hour;
			int min = t.minute;
			if (body == null || body.equals("")) {
				body = "";
			}
			pw.append(mergeDatetimeString(y, m, d, h, min) + "\r\n");
			exception.printStackTrace(pw);
			pw.append("\r\n\r\n" + body);
			pw.flush();
			pw.close();
		} catch (Exception e) {
		}
	}

	private static String mergeDatetimeString(int y, int m, int d, int h, int min) {
		// Time.month counts from 0, hence the +1; format pads single digits, so month 2, hour 9
		// and minute 5 become "03" and "09:05".
		String M = format(m + 1);
		String D = format(d);
		String H = format(h);
		String Min = format(min);
		String dt = y + "-" + M + "-" + D + " " + H + ":" + Min;
		return dt;
	}

	private static String format(int value) {
		String s = value + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

}
