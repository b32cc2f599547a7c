// Stand-in for Umeng social SDK's UMSocialService (old controller API), written from the app's callers.
// No platform is reached: openShare takes the content set here and reports the share as done.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text and pictures to share; openShare shares them to the configured platforms.
 */
public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private final List<UMImage> shareImages = new ArrayList<UMImage>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	/** Adds a picture to the share. */
	public void setShareImage(UMImage image) {
		shareImages.add(image);
	}

	/** The picture of the share, in place of any set before. */
	public void setShareMedia(UMImage image) {
		shareImages.clear();
		shareImages.add(image);
	}

	public List<UMImage> getShareImages() {
		return shareImages;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		if (config.getPlatforms().length == 0 || (shareContent == null && shareImages.isEmpty()))
			Toast.makeText(activity, "分享内容为空", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
