/*
 * Likes a comment by posting the token and comment id. The result code from ContentGet.postCode,
 * which is -1 when no JSON arrives, goes to the listener on the UI thread.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 给评论点赞(需登录)，每人每条一次。isDone: 0 成功, 1 已赞过, 4 登录已失效, 8 评论不存在, -1 请求失败。
 */
public class CommentSaygoodAPI extends AsyncTask<Void, Void, Integer> {

	private String token;
	private int commentId;
	private CommentSaygoodIF listener;

	public CommentSaygoodAPI(String token, int commentId, CommentSaygoodIF listener) {
		this.token = token;
		this.commentId = commentId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// This is the same form as CommentDelSaygoodAPI; only the path differs.
		return ContentGet.postCode("评论点赞", ContentGet.url("comment/saygood"),
				ContentGet.form("token", token, "id", commentId + ""));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface CommentSaygoodIF {
		void isDone(int code);
	}
}
