package org.galdara.cg.utils;

import android.content.Context;

public class PixelUtil {

	/**
	 * dp converted to pixels, as ScreenUtil.dip2px.
	 */
	public static int dp2px(float dp, Context context) {
		return ScreenUtil.dip2px(context, dp);
	}
}
