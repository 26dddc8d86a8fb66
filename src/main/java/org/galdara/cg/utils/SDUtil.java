package org.galdara.cg.utils;

import android.os.Environment;

public class SDUtil {

	/** Free space on the storage card below which recording must stop. */
	private static final long SECURITY_LINE = 10L * 1024 * 1024;

	/**
	 * True when the storage card is missing or its free space has fallen to the security line
	 * (10 MB).
	 */
	public static boolean isSecurityLine() {
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| Environment.getExternalStorageDirectory().getUsableSpace() < SECURITY_LINE;
	}
}
