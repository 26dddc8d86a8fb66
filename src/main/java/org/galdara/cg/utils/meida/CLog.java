package org.galdara.cg.utils.meida;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.galdara.cg.utils.Logger;

/**
 * Debug log of the video capture screens, written through Logger only in a debuggable build.
 */
public class CLog {

	private static boolean enabled;

	/**
	 * Switches logging on for a debuggable build of the app, off otherwise.
	 */
	public static void toggleLogging(Context context) {
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Logger.d(tag, msg);
		}
	}
}
