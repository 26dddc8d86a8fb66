package org.galdara.cg.xutils.bitmap;

/**
 * Settings shared by the loads of one cache: the folder of the disk cache, which is off when it
 * is null.
 */
public class BitmapGlobalConfig {
	public final String diskCachePath;

	public BitmapGlobalConfig(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}

	public boolean isDiskCacheEnabled() {
		return diskCachePath != null;
	}
}
