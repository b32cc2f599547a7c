// Stand-in for Umeng's online configuration SDK (com.umeng.onlineconfig.OnlineConfigAgent), written from
// the app's callers. The parameters come from online_config.properties next to this class (a class-path
// resource) instead of Umeng's server.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * updateOnlineConfig stores the online parameters in the app's preferences; getConfigParams reads
 * the stored value, "" when there is none (as before the first update).
 */
public class OnlineConfigAgent {

	private static final String PREFS_NAME = "online_config";
	private static final String CONFIG_FILE = "online_config.properties";

	private static OnlineConfigAgent instance;

	public static synchronized OnlineConfigAgent getInstance() {
		if (instance == null)
			instance = new OnlineConfigAgent();
		return instance;
	}

	public void updateOnlineConfig(Context context) {
		Properties params = new Properties();
		InputStream in = OnlineConfigAgent.class.getResourceAsStream(CONFIG_FILE);
		if (in == null)
			return;
		try {
			params.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			// unreadable: the stored parameters stay, as when the server can't be reached
			return;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : params.stringPropertyNames())
			editor.putString(key, params.getProperty(key));
		editor.commit();
	}

	public String getConfigParams(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
