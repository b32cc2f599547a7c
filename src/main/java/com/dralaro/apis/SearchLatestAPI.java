/*
 * Fetches one page of suggestions for the typed text sq. It hands PageTask the "searches" key. It
 * then returns the list, the inherited total and the same sq to searchLatestIF.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import com.dralaro.values.SearchInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 输入时的搜索提示：含 sq 的搜索词和单位名，按页读取；回调时带回 sq。列表可修改；失败回调 (null, 0, sq)。
 */
public class SearchLatestAPI extends PageTask<SearchInfo> {

	private String sq;
	private int page;
	private int count;
	private searchLatestIF latestIF;

	public SearchLatestAPI(String sq, int page, int count, searchLatestIF latestIF) {
		super("搜索提示", "searches", new TypeToken<List<SearchInfo>>() { }.getType());
		this.sq = sq;
		this.page = page;
		this.count = count;
		this.latestIF = latestIF;
	}

	@Override
	String url() throws Exception {
		String Url = ContentGet.url("search/latest");
		// sq is user text, so it is URL-encoded as UTF-8. That call is why url() declares throws
		// Exception, and a null sq throws here.
		Url += "&sq=" + URLEncoder.encode(sq, "UTF-8");
		Url += "&page=" + page;
		Url += "&count=" + count;
		return Url;
	}

	@Override
	protected void onPostExecute(List<SearchInfo> result) {
		super.onPostExecute(result);
		// sq is echoed back so a caller with several suggestion requests in flight can tell which
		// input this result answers.
		latestIF.onPostExecute(result, total, sq);
	}

	public interface searchLatestIF {
		void onPostExecute(List<SearchInfo> result, int count, String sq);
	}
}
