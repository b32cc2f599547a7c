// Stand-in for Umeng social SDK's ShareAction (com.umeng.socialize), written for the share calls of the app.
// No platform is reached: open() takes the content and reports the share as done.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * A share of a title, text, picture and link. open() shares it to the first platform of the display
 * list (all platforms when none is set) and tells the callback on the main thread (without a callback,
 * the user sees a toast).
 */
public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
	private String title;
	private String text;
	private UMImage media;
	private String targetUrl;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void open() {
		final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
		final boolean done = platform != null
				&& (title != null || text != null || media != null || targetUrl != null);
		final UMShareListener listener = callback;
		if (listener == null) {
			Toast.makeText(activity, done ? "分享成功" : "分享取消", Toast.LENGTH_SHORT).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (done)
					listener.onResult(platform);
				else
					listener.onCancel(platform);
			}
		});
	}
}
