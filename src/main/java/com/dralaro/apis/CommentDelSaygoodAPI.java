/*
 * Removes the caller's like from a comment by posting the token and comment id, then hands the
 * result code from ContentGet.postCode to the listener on the UI thread.
 */
package com.dralaro.apis;

import android.os.AsyncTask;

/**
 * 取消评论点赞(需登录)。isDone: 0 成功, 1 未赞过, 4 登录已失效, 8 评论不存在, -1 请求失败。
 */
public class CommentDelSaygoodAPI extends AsyncTask<Void, Void, Integer> {

	private String token;
	private int commentId;
	private CommentDelSaygoodIF listener;

	public CommentDelSaygoodAPI(String token, int commentId, CommentDelSaygoodIF listener) {
		this.token = token;
		this.commentId = commentId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The int id is sent as a form string, so 42 becomes "42". postCode gives -1 when no JSON
		// comes back.
		return ContentGet.postCode("取消评论点赞", ContentGet.url("comment/saygood/delete"),
				ContentGet.form("token", token, "id", commentId + ""));
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		listener.isDone(result);
	}

	public interface CommentDelSaygoodIF {
		void isDone(int code);
	}
}
