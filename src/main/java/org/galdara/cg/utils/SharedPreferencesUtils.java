package org.galdara.cg.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.galdara.cg.App;

/**
 * Reads and writes single values in the app's SharedPreferences files, named as the files
 * themselves (e.g. "client_preferences", "session", "city_pref", "configs").
 */
public class SharedPreferencesUtils {

	/** Value types of getValueByName. */
	private static final int TYPE_INT = 1, TYPE_BOOLEAN = 2;

	private static SharedPreferences get(String file) {
		return App.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * The value of key in file as a String (type 0, default ""), Integer (1, default 0) or Boolean
	 * (2, default false).
	 */
	public static Object getValueByName(String file, String key, int type) {
		SharedPreferences sp = get(file);
		switch (type) {
		case TYPE_INT:
			return sp.getInt(key, 0);
		case TYPE_BOOLEAN:
			return sp.getBoolean(key, false);
		default:
			return sp.getString(key, "");
		}
	}

	/**
	 * Stores a Boolean or Integer as such and any other value as its text.
	 */
	public static void WriteSharedPreferences(String file, String key, Object value) {
		SharedPreferences.Editor editor = get(file).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	public static void ClearSharedPreferences(String file) {
		get(file).edit().clear().commit();
	}
}
