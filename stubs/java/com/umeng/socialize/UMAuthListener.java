// Stand-in for Umeng social SDK's UMAuthListener (com.umeng.socialize), written from the app's callers.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Told how a sign-in with a platform ended; onComplete gets the user's profile.
 */
public interface UMAuthListener {

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
