/*
 * Fetches one page of hot search terms under the "searches" key. The parsed list and the inherited
 * total go to searchHotIF.
 */
package com.dralaro.apis;

import java.util.List;

import com.dralaro.values.SearchInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 热门搜索词，搜得多的在前，按页读取。失败回调 (null, 0)。
 */
public class SearchHotAPI extends PageTask<SearchInfo> {

	private int page;
	private int count;
	private searchHotIF hotIF;

	/**
	 * The constructor takes page before count, the reverse of the unit and picture list tasks in
	 * this package, so check the argument order at call sites.
	 */
	public SearchHotAPI(int page, int count, searchHotIF hotIF) {
		super("热门搜索", "searches", new TypeToken<List<SearchInfo>>() { }.getType());
		this.page = page;
		this.count = count;
		this.hotIF = hotIF;
	}

	@Override
	String url() {
		String Url = ContentGet.url("search/hot");
		Url += "&page=" + page;
		Url += "&count=" + count;
		return Url;
	}

	@Override
	protected void onPostExecute(List<SearchInfo> result) {
		super.onPostExecute(result);
		hotIF.onPostExecute(result, total);
	}

	public interface searchHotIF {
		void onPostExecute(List<SearchInfo> result, int count);
	}
}
