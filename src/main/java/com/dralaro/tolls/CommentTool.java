/*
 * faSong checks the trimmed input and sends the user to LoginActivity when no UserInfo is given.
 * Otherwise it starts CommentPostAPI with the user's token. The callback treats code 0 as success:
 * it clears the input and calls CommentToolIF.isOK.
 */
package com.dralaro.tolls;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;

/**
 * 发表评论：内容为空提示，没有登录去登录，成功后清空输入框并回调
 */
public class CommentTool {

	private Context mContext;
	private CommentToolIF commentToolIF;

	public CommentTool(Context context, CommentToolIF commentToolIF) {
		this.mContext = context;
		this.commentToolIF = commentToolIF;
	}

	/**
	 * @param type "unit"、"point"、"app"、"post"
	 * @param rid 评论对象的id
	 */
	public void faSong(final EditText ed_comment, UserInfo userInfo, String type, String rid) {
		// Trimming makes input of only spaces count as empty.
		String str_comment = ed_comment.getText().toString().trim();
		if (Utils.isEmpty(str_comment)) {
			Utils.showToast(mContext, "评论内容不能为空");
			return;
		}
		if (userInfo == null) {
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			// Both early returns leave the keyboard open; it is hidden only after a post has been
			// started.
			return;
		}
		new CommentPostAPI(userInfo.getToken(), type, rid, str_comment,
				new CommentPostAPI.CommentPostIF() {
					@Override
					public void isDone(int code) {
						if (code == 0) {
							Utils.showToast(mContext, "评论发表成功");
							ed_comment.setText("");
							commentToolIF.isOK();
						} else {
							Utils.showToast(mContext, "评论发表失败");
						}
					}
				}).execute();

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This runs right after execute is called, not when the result arrives.
		imm.hideSoftInputFromWindow(ed_comment.getWindowToken(), 0);
	}

	public interface CommentToolIF {
		void isOK();
	}
}
