/*
 * Template for paged list tasks. A subclass supplies url() and may override failed().
 * doInBackground fetches the address, parses the list under field with type, and stores total,
 * which the subclass's onPostExecute reads.
 */
package com.dralaro.apis;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;

/**
 * 按页读取的列表请求的公共部分：GET url()，成功时返回 field 下的列表并记下 "total"；
 * 失败时 total 为 0，返回 failed() (默认 null)。
 */
abstract class PageTask<T> extends AsyncTask<Void, Void, List<T>> {

	private final String name;
	private final String field;
	private final Type type;
	/** 服务器给的总数，失败时 0 **/
	int total;

	PageTask(String name, String field, Type type) {
		this.name = name;
		this.field = field;
		this.type = type;
	}

	/** 请求地址 **/
	abstract String url() throws Exception;

	/** 失败时的结果 **/
	List<T> failed() {
		return null;
	}

	@Override
	protected List<T> doInBackground(Void... params) {
		try {
			JSONObject object = ContentGet.get(name, url());
			if (object != null) {
				List<T> list = ContentGet.fromJson(object.getString(field), type);
				// total is read after the list, so a missing total discards an already parsed list
				// and ends in failure.
				total = object.getInt("total");
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		total = 0;
		return failed();
	}
}
