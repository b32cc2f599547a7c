/*
 * Builds the post-list address from the filter, sort, paging and keyword arguments. PageTask
 * performs the GET, parses "posts" and sets total, and onPostExecute hands both to the listener.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import com.dralaro.values.LocationInfo;
import com.dralaro.values.PostInfo;
import com.google.gson.reflect.TypeToken;

/**
 * 文章列表：按标签 (isTag=true) 或栏目 (isTag=false，id 为栏目id，0 为全部) 取当前地市/景区的文章，
 * 可带关键字 sq；sortby 为 "distance" 时离我近的在前，否则新的在前。按页读取。失败回调 (null, 0)。
 */
public class NewsListTaskAPI extends PageTask<PostInfo> {

	private boolean isTag;
	private String sortby;
	private int id;
	private int page;
	private int count;
	private String sq;
	private NewsListIF newsListIF;

	public NewsListTaskAPI(boolean isTag, String sortby, int id, int page, int count, String sq, NewsListIF newsListIF) {
		super("文章列表", "posts", new TypeToken<List<PostInfo>>() { }.getType());
		this.isTag = isTag;
		this.sortby = sortby;
		this.id = id;
		this.page = page;
		this.count = count;
		this.sq = sq;
		this.newsListIF = newsListIF;
	}

	@Override
	String url() throws Exception {
		String Url = ContentGet.url("post");
		Url += (isTag ? "&tag=" : "&type=") + id;
		// Location is sent only together with sortby and is read from the LocationInfo singleton
		// at run time. Without sortby, no coordinates are sent.
		if (sortby != null) {
			Url += "&sortby=" + sortby;
			Url += "&lat=" + LocationInfo.getInstance().getLat();
			Url += "&lng=" + LocationInfo.getInstance().getLng();
		}
		Url += "&page=" + page;
		Url += "&count=" + count;
		if (sq != null) {
			// sq is UTF-8 encoded; a null sq is simply left out.
			Url += "&sq=" + URLEncoder.encode(sq, "UTF-8");
		}
		return Url;
	}

	@Override
	protected void onPostExecute(List<PostInfo> result) {
		super.onPostExecute(result);
		// total was set in doInBackground, before this runs.
		newsListIF.onPostExecute(result, total);
	}

	public interface NewsListIF {
		void onPostExecute(List<PostInfo> result, int total);
	}
}
