// Stand-in for ShareSDK's ShareSDK entry class.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	/** The platform of the given NAME. */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
