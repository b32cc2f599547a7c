/*
 * Builds the address for the signed-in user's own comments at one page and size. PageTask requests
 * and parses "comments", and the listener receives the list with total.
 */
package com.dralaro.apis;

import java.net.URLEncoder;
import java.util.List;

import com.dralaro.values.CommentBean;
import com.google.gson.reflect.TypeToken;

/**
 * 我发表的评论(需登录)，按页读取，新的在前；每条带所评对象的 type、rid 及其所属应用。失败回调 (null, 0)。
 */
public class CommentMyListAPI extends PageTask<CommentBean> {

	private String token;
	private int page;
	private int count;
	private CommentMyListIF commentMyListIF;

	public CommentMyListAPI(String token, int page, int count, CommentMyListIF commentMyListIF) {
		super("我的评论", "comments", new TypeToken<List<CommentBean>>() { }.getType());
		this.token = token;
		this.page = page;
		this.count = count;
		this.commentMyListIF = commentMyListIF;
	}

	@Override
	String url() throws Exception {
		String Url = ContentGet.url("comment/my");
		// The token is mandatory here: a null token makes encode throw, which PageTask turns into
		// (null, 0).
		Url += "&token=" + URLEncoder.encode(token, "UTF-8");
		Url += "&page=" + page;
		Url += "&count=" + count;
		return Url;
	}

	@Override
	protected void onPostExecute(List<CommentBean> result) {
		super.onPostExecute(result);
		commentMyListIF.onPostExecute(result, total);
	}

	public interface CommentMyListIF {
		void onPostExecute(List<CommentBean> result, int total);
	}
}
