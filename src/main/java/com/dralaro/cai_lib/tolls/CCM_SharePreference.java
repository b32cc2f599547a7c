/*
 * Wraps one SharedPreferences object chosen at construction, either the app default file or a
 * named private file, with typed read and save pairs. Saves use apply, so the write reaches disk
 * asynchronously while reads on the same object see the new value at once.
 */
package com.dralaro.cai_lib.tolls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences的简单封装。无名称的构造函数使用应用的默认文件，
 * 所以服务写入、界面读取的是同一个文件。
 */
public class CCM_SharePreference {
	private SharedPreferences sp;

	public CCM_SharePreference(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public CCM_SharePreference(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean readBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public String readString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int readInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
