/*
 * Fetches one page of units carrying a tag under the "units" key. The list and the inherited total
 * go to TagUintListIF.
 */
package com.dralaro.apis;

import java.util.List;

import com.dralaro.values.UnitDetailInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 一个标签下的单位，按页读取，人气高的在前。失败回调 (null, 0)。
 */
public class TagUnitListAPI extends PageTask<UnitDetailInfo> {

	private String tagId;
	private int count;
	private int page;
	private TagUintListIF tagUintListIF;

	public TagUnitListAPI(String tagId, int count, int page, TagUintListIF tagUintListIF) {
		super("标签单位", "units", new TypeToken<List<UnitDetailInfo>>() { }.getType());
		this.tagId = tagId;
		this.count = count;
		this.page = page;
		this.tagUintListIF = tagUintListIF;
	}

	@Override
	String url() {
		// For example, tagId "5", count 20 and page 1 give the unit path for tag 5 followed by
		// &count=20&page=1.
		String Url = ContentGet.url("tour/tag/" + tagId + "/unit");
		Url += "&count=" + count;
		Url += "&page=" + page;
		return Url;
	}

	@Override
	protected void onPostExecute(List<UnitDetailInfo> result) {
		super.onPostExecute(result);
		tagUintListIF.onPostExecute(result, total);
	}

	public interface TagUintListIF {
		void onPostExecute(List<UnitDetailInfo> mList, int total);
	}
}
