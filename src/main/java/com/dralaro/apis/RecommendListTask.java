/*
 * Fetches one page of units related to the given unit. It hands PageTask the array key "units" and
 * the UnitDetailInfo list type. It then reports the list with the inherited total to
 * RecommendListIF.
 */
package com.dralaro.apis;

import java.util.ArrayList;
import java.util.List;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 相关推荐：与该单位同类的单位，按页读取。调用方直接取 size()，所以失败时回调空列表和 0，从不为 null。
 */
public class RecommendListTask extends PageTask<UnitDetailInfo> {

	private String unitId;
	private int count;
	private int page;
	private RecommendListIF recommendListIF;

	public RecommendListTask(String unitId, int count, int page, RecommendListIF recommendListIF) {
		super("相关推荐", "units", new TypeToken<List<UnitDetailInfo>>() { }.getType());
		this.unitId = unitId;
		this.count = count;
		this.page = page;
		this.recommendListIF = recommendListIF;
	}

	@Override
	String url() {
		// For example, unitId "12", count 10 and page 2 give the recommend path for unit 12
		// followed by &count=10&page=2.
		String Url = ContentGet.url("tour/unit/" + unitId + "/recommend");
		Url += "&count=" + count;
		Url += "&page=" + page;
		return Url;
	}

	@Override
	List<UnitDetailInfo> failed() {
		// A new ArrayList is returned on failure, so the callback gets an empty list it can both
		// size() and add to.
		return new ArrayList<UnitDetailInfo>();
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		recommendListIF.onPostExecute(result, total);
	}

	public interface RecommendListIF {
		void onPostExecute(List<UnitDetailInfo> result, int total);
	}
}
