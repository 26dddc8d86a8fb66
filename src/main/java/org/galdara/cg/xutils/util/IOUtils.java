package org.galdara.cg.xutils.util;

import java.io.Closeable;

/**
 * Closing streams and cursors without caring about errors.
 */
public class IOUtils {
	private IOUtils() {
	}

	/** Closes c (a stream, a Cursor...) if it is not null, ignoring any error. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Throwable ignored) {
			}
		}
	}
}
