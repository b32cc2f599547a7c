// Stand-in for Umeng social SDK's UMImage (com.umeng.socialize.media), written from the app's callers.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A picture to share: a file path or a URL.
 */
public class UMImage {

	private final String image;

	public UMImage(Context context, String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}
}
