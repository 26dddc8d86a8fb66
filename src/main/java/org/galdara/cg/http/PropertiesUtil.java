package org.galdara.cg.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.galdara.cg.App;
import org.galdara.cg.R;

/**
 * The server settings (serverProtocol, serverIP, serverPort, serverName): shipped in res/raw/config,
 * changed values kept in the preferences file "config", which wins over the shipped one.
 */
public class PropertiesUtil {
	private static final String PREFS = "config";
	private static Properties props;

	public static String read(String key) {
		SharedPreferences prefs = App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.contains(key))
			return prefs.getString(key, null);
		return load().getProperty(key);
	}

	public static void set(String key, String value) {
		App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static synchronized Properties load() {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = App.getRes().openRawResource(R.raw.config);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}
}
