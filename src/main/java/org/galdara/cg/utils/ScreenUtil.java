package org.galdara.cg.utils;

import android.content.Context;

/**
 * Screen size and density.
 */
public class ScreenUtil {

	/**
	 * dp converted to whole pixels for the screen's density.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
