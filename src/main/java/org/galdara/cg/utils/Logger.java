/*
 * Thin static wrappers over android.util.Log that turn any message object into text with
 * String.valueOf, so a null message logs as "null". Only e(String) supplies the fixed tag "cg";
 * every other method takes its tag from the caller.
 */
package org.galdara.cg.utils;

import android.util.Log;

/**
 * The app's log: messages of any type go to android.util.Log under the given tag.
 */
public class Logger {

	private static final String TAG = "cg";

	public static void v(String tag, Object msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, Object msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
