/*
 * Posts a new comment or reply as a form of token, type, rid and content, and gives the result
 * code from ContentGet.postCode to the listener on the UI thread.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 发表评论(需登录)。type: unit, point, app, post, 或 comment(rid 为被回复的评论 id)。
 * isDone: 0 成功, 4 登录已失效, 7 内容为空, 8 被回复的评论不存在, -1 请求失败。
 */
public class CommentPostAPI extends AsyncTask<Void, Void, Integer> {

	private String token;
	private String type;
	private String rid;
	private String content;
	private CommentPostIF listener;

	public CommentPostAPI(String token, String type, String rid, String content, CommentPostIF listener) {
		this.token = token;
		this.type = type;
		this.rid = rid;
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Nothing is checked on the client side, so empty content is left for the server to reject
		// with code 7.
		return ContentGet.postCode("发表评论", ContentGet.url("comment"),
				ContentGet.form("token", token, "type", type, "rid", rid, "content", content));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface CommentPostIF {
		void isDone(int code);
	}
}
