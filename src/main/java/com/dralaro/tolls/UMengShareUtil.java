/*
 * Builds one ShareAction per instance that offers SHARE_MEDIA.WEIXIN, QQ and SINA, with
 * shareListener showing a toast for success, failure or cancel. setShareContent skips null parts,
 * and openShare shows the share panel. The host activity must forward its onActivityResult here so
 * it reaches UMShareAPI.
 */
package com.dralaro.tolls;

import android.app.Activity;
import android.content.Intent;

import com.dralaro.util.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享：setShareContent 设内容 (可为 null)，openShare 打开分享
 */
public class UMengShareUtil {

	private Activity mActivity;
	private ShareAction shareAction;

	public UMengShareUtil(Activity activity) {
		this.mActivity = activity;
		// shareListener is declared below, but field initializers run before the constructor body,
		// so the callback set here is not null.
		shareAction = new ShareAction(activity)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
				.setCallback(shareListener);
	}

	public void setShareContent(String title, String text, String imageUrl, String targetUrl) {
		if (title != null)
			shareAction.withTitle(title);
		if (text != null)
			shareAction.withText(text);
		if (imageUrl != null)
			shareAction.withMedia(new UMImage(mActivity, imageUrl));
		if (targetUrl != null)
			shareAction.withTargetUrl(targetUrl);
	}

	public void openShare() {
		shareAction.open();
	}

	/** 在 Activity 的 onActivityResult 中调用 **/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
	}

	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Utils.showToast(mActivity, "分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Utils.showToast(mActivity, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Utils.showToast(mActivity, "分享取消");
		}
	};
}
