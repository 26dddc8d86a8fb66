package org.galdara.cg.view.checkimage.util;

import android.graphics.Bitmap;

public class Utils {

	/** Bytes the bitmap's pixels take in memory. */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
