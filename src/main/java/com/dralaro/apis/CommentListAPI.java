/*
 * Builds the comment-list address for one object and page. PageTask fetches it, parses the
 * "comments" array and sets total, then onPostExecute passes both to the listener.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import com.dralaro.values.CommentBean;
import com.google.gson.reflect.TypeToken;

/**
 * 一个对象(type + rid)的评论，按页读取(page 从 1 开始)，新的在前，每条带其回复。
 * 登录用户传 token，服务器据此填 myfavor；游客传 null。失败回调 (null, 0)。
 */
public class CommentListAPI extends PageTask<CommentBean> {

	private String token;
	private String type;
	private String rid;
	private int page;
	private int count;
	private CommentListIF commentListIF;

	public CommentListAPI(String token, String type, String rid, int page, int count,
			CommentListIF commentListIF) {
		super("评论列表", "comments", new TypeToken<List<CommentBean>>() { }.getType());
		this.token = token;
		this.type = type;
		this.rid = rid;
		this.page = page;
		this.count = count;
		this.commentListIF = commentListIF;
	}

	@Override
	String url() throws Exception {
		String Url = ContentGet.url("comment/list");
		// type and rid are encoded as UTF-8. A null one makes encode throw, which PageTask
		// catches, so the listener gets (null, 0).
		Url += "&type=" + URLEncoder.encode(type, "UTF-8");
		Url += "&rid=" + URLEncoder.encode(rid, "UTF-8");
		Url += "&page=" + page;
		Url += "&count=" + count;
		// Guests send no token parameter at all rather than an empty one.
		if (token != null) {
			Url += "&token=" + URLEncoder.encode(token, "UTF-8");
		}
		return Url;
	}

	@Override
	protected void onPostExecute(List<CommentBean> result) {
		super.onPostExecute(result);
		// total was set in doInBackground, which finishes before onPostExecute runs.
		commentListIF.onPostExecute(result, total);
	}

	public interface CommentListIF {
		void onPostExecute(List<CommentBean> data, int total);
	}
}
