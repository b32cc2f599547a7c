/*
 * Fetches every child tag of one tag id under the "tags" key, then passes the inherited total and
 * the list to TagChildIF.
 */
package com.dralaro.apis;

import java.util.List;

import com.dralaro.values.TagInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 一个标签的子标签 (全部，不分页)。失败回调 (0, null)。
 */
public class TagChildAPI extends PageTask<TagInfo> {

	private int tagId;
	private TagChildIF tagChildIF;

	public TagChildAPI(int tagId, TagChildIF tagChildIF) {
		super("子标签", "tags", new TypeToken<List<TagInfo>>() { }.getType());
		this.tagId = tagId;
		this.tagChildIF = tagChildIF;
	}

	@Override
	String url() {
		// No count or page is appended, so one request returns all the children.
		return ContentGet.url("tour/tag/" + tagId + "/child");
	}

	@Override
	protected void onPostExecute(List<TagInfo> result) {
		super.onPostExecute(result);
		tagChildIF.onPostExecute(total, result);
	}

	public interface TagChildIF {
		void onPostExecute(int total, List<TagInfo> result);
	}
}
