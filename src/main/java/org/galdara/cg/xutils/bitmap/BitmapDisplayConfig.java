package org.galdara.cg.xutils.bitmap;

/**
 * How one image is shown: the size it is decoded for (a larger image is scaled down by powers of
 * two while it still covers this size).
 */
public class BitmapDisplayConfig {
	public final int maxWidth;
	public final int maxHeight;

	public BitmapDisplayConfig(int maxWidth, int maxHeight) {
		this.maxWidth = Math.max(1, maxWidth);
		this.maxHeight = Math.max(1, maxHeight);
	}
}
