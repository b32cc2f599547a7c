/*
 * Builds a comment block for a resource identified by type and rid. It first shows a no-data
 * placeholder, then requests comments and, if any exist, replaces the placeholder with one row per
 * comment plus an optional row leading to the full list. Each row shows the author, time, like
 * count and reply count, toggles the current user's like through the like and unlike requests, and
 * opens the reply screen. onRestart also stores the UserInfo that later like clicks read. Callers
 * pass a new one after login or logout to refresh both the list and the token.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CommentDelSaygoodAPI;
import com.dralaro.apis.CommentListAPI;
import com.dralaro.apis.CommentSaygoodAPI;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_baotuquanhuadenghui.CommentMoreActivity;
import com.dralaro.smart_baotuquanhuadenghui.CommentOtherActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.user.LoginActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.CommentBean;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CommentView {

	private Context mContext;
	private View view;
	/**
	 * type and rid are sent with the list request and forwarded to the full-list screen.
	 */
	private String type;
	private String rid;
	private LinearLayout ll_comment;
	private UserInfo userInfo;
	/**
	 * Optional text for the "more" row. When it is set, it also adds the isDengMi flag to the
	 * full-list intent.
	 */
	private String moreStr;
	/**
	 * When true, no "more" row is appended below the comments.
	 */
	private boolean isNew;

	public CommentView(Context context, String type, String rid,
			UserInfo userInfo) {
		this.mContext = context;
		this.userInfo = userInfo;
		this.type = type;
		this.rid = rid;
		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_view_comment_linearlayout, null);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		// The placeholder stays until a list response reports a nonzero total.
		ll_comment.addView(noComment());
		onRestart(userInfo);
	}

	/**
	 * Like the plain form, but it sets biaotiStr as the title and moreStr as the "more" row text.
	 */
	public CommentView(Context context, String type, String rid,
			UserInfo userInfo, String biaotiStr, String moreStr) {
		this.mContext = context;
		this.userInfo = userInfo;
		this.type = type;
		this.rid = rid;
		this.moreStr = moreStr;
		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_view_comment_linearlayout, null);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		TextView tv = (TextView) view
				.findViewById(com.dralaro.cai_lib_tolls.R.id.tv_title);
		tv.setText(biaotiStr);
		ll_comment.addView(noComment());
		onRestart(userInfo);
	}

	/**
	 * Like the plain form, but with isNew true the "more" row is left out.
	 */
	public CommentView(Context context, String type, String rid,
			UserInfo userInfo, boolean isNew) {
		this.mContext = context;
		this.userInfo = userInfo;
		this.type = type;
		this.rid = rid;
		this.isNew = isNew;
		view = LayoutInflater.from(context).inflate(
				R.layout.daolan_view_comment_linearlayout, null);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		ll_comment.addView(noComment());
		onRestart(userInfo);
	}

	public View getView() {
		return view;
	}

	private View noComment() {
		return LayoutInflater.from(mContext).inflate(
				R.layout.daolan_view_comment_nodata, null);
	}

	/**
	 * Builds one comment row. The like toggle mutates c in place, so the bean always holds the
	 * row's current count and state.
	 */
	private View commentItem(final CommentBean c) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.daolan_view_comment_data, null);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		final ImageView iv_saygood = (ImageView) view
				.findViewById(R.id.iv_saygood);
		final TextView tv_saygood = (TextView) view.findViewById(R.id.tv_saygood);
		LinearLayout ll_allComment = (LinearLayout) view
				.findViewById(R.id.ll_allComment);
		TextView tv_commentNum = (TextView) view
				.findViewById(R.id.tv_commentNum);
		TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);

		// A null avatar uses the default drawable directly. options covers a URL that is empty,
		// still loading or failed with the same image.
		if (c.getAuthorAvatar() != null) {
			ImageLoader.getInstance().displayImage(c.getAuthorAvatar(),
					iv_icon, options);
		} else {
			iv_icon.setImageResource(R.drawable.wode_morentouxiang);
		}

		// Only a liked comment (myfavor 1) gets the filled icon here; otherwise the icon from the
		// layout stays.
		if (c.getMyfavor() == 1) {
			iv_saygood.setImageResource(R.drawable.comment_icon9);
		}

		tv_name.setText(Cai_Null.setText(c.getAuthor()));
		tv_time.setText(Cai_Null.setText(c.getCreatedAt()));
		tv_saygood.setText(Cai_Null.setText(c.getSaygood() + ""));
		tv_commentNum.setText(Cai_Null.setText(c.getCommentNum() + ""));
		tv_comment.setText(Cai_Null.setText(c.getContent()));

		iv_saygood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// userInfo is read when the click happens, so a user passed to a later onRestart
				// applies here too.
				if (userInfo == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					int commentId = c.getId();
					// The branch follows the bean's state, which the success callbacks update, so
					// clicks alternate like and unlike. For example, saygood 5 with myfavor 0
					// becomes 6 and 1 after a successful like, then 5 and 0 after a successful
					// unlike. A nonzero code changes neither the count nor the icon.
					if (c.getMyfavor() != 1) {
						new CommentSaygoodAPI(userInfo.getToken(), commentId,
								new CommentSaygoodAPI.CommentSaygoodIF() {

									@Override
									public void isDone(int code) {
										if (code == 0) {
											Utils.showToast(mContext,
													" 点赞成功");
											c.setSaygood(c.getSaygood() + 1);
											c.setMyfavor(1);
											tv_saygood.setText(String.valueOf(c
													.getSaygood()));
											iv_saygood
													.setImageResource(R.drawable.comment_icon9);
										}
									}
								}).execute();
					} else {
						new CommentDelSaygoodAPI(userInfo.getToken(),
								commentId, new CommentDelSaygoodAPI.CommentDelSaygoodIF() {

									@Override
									public void isDone(int code) {
										if (code == 0) {
											c.setSaygood(c.getSaygood() - 1);
											c.setMyfavor(0);
											tv_saygood.setText(String.valueOf(c
													.getSaygood()));
											iv_saygood
													.setImageResource(R.drawable.comment_icon8);
										}
									}
								}).execute();
					}

				}
			}
		});

		ll_allComment.setTag(c);
		ll_allComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommentOtherActivity.class);
				// The whole bean is handed to the reply screen as an extra.
				intent.putExtra("commentBean", c);
				mContext.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Row that opens CommentMoreActivity for the same type and rid.
	 */
	private View commentMore() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.daolan_view_comment_more, null);
		TextView tv_chakan = (TextView) view.findViewById(R.id.tv_chakan);
		if (moreStr != null) {
			tv_chakan.setText(moreStr);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看更多的评论
				Intent intent = new Intent(mContext, CommentMoreActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("rid", rid);
				if (moreStr != null) {
					intent.putExtra("isDengMi", true);
				}
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Stores the user and reloads the list. It runs from every constructor and can be called again
	 * to refresh.
	 */
	public void onRestart(UserInfo userInfo) {
		this.userInfo = userInfo;
		String token = null;
		if (userInfo != null) {
			token = userInfo.getToken();
		}
		// The token is null when no user is logged in, and the list request is still made.
		new CommentListAPI(token, type, rid, 1, 3,
				new CommentListAPI.CommentListIF() {

					@Override
					public void onPostExecute(List<CommentBean> result, int total) {
						// A zero total leaves the current children untouched, so the constructor's
						// placeholder stays. A nonzero total removes every child, placeholder
						// included, before adding the rows.
						if (total != 0) {
							ll_comment.removeAllViews();
							for (CommentBean c : result) {
								ll_comment.addView(commentItem(c));
							}

							if (!isNew) {
								ll_comment.addView(commentMore());
							}
						}
					}
				}).execute();
	}

	/**
	 * Instance initializers run before any constructor body, so these options are ready for rows
	 * built from onRestart even though the field is declared last. Avatars are cached in memory
	 * and on disk and drawn with a corner radius of 100 pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wode_morentouxiang)
			.showImageForEmptyUri(R.drawable.wode_morentouxiang)
			.showImageOnFail(R.drawable.wode_morentouxiang).cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new RoundedBitmapDisplayer(100))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
}
