// Stand-in for Umeng social SDK's UMShareAPI (com.umeng.socialize), written from the app's callers.
// No platform is reached: getPlatformInfo answers with the profile that platform_info.properties
// (a class-path resource next to this class) holds for the platform, and cancels where it holds none.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Signs the user in with a platform. The answer comes on the main thread after the call, or when
 * the activity's result is forwarded to onActivityResult, whichever is first.
 */
public class UMShareAPI {

	private static final String PROFILES_FILE = "platform_info.properties";
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null)
			instance = new UMShareAPI();
		return instance;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		pending = new Runnable() {

			@Override
			public void run() {
				pending = null;
				Map<String, String> profile;
				try {
					profile = profile(platform);
				} catch (IOException e) {
					listener.onError(platform, ACTION_GET_PROFILE, e);
					return;
				}
				if (profile.isEmpty())
					listener.onCancel(platform, ACTION_GET_PROFILE);
				else
					listener.onComplete(platform, ACTION_GET_PROFILE, profile);
			}
		};
		handler.post(pending);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Runnable answer = pending;
		if (answer != null) {
			handler.removeCallbacks(answer);
			answer.run();
		}
	}

	/** The keys "PLATFORM.name" of the profiles file, without the "PLATFORM." prefix. */
	private static Map<String, String> profile(SHARE_MEDIA platform) throws IOException {
		Map<String, String> profile = new HashMap<String, String>();
		InputStream in = UMShareAPI.class.getResourceAsStream(PROFILES_FILE);
		if (in == null)
			return profile;
		Properties profiles = new Properties();
		try {
			profiles.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		String prefix = platform.name() + ".";
		for (String key : profiles.stringPropertyNames())
			if (key.startsWith(prefix))
				profile.put(key.substring(prefix.length()), profiles.getProperty(key));
		return profile;
	}
}
