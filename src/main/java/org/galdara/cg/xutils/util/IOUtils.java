package org.galdara.cg.xutils.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying streams, and closing streams and cursors without caring about errors.
 */
public class IOUtils {
	private IOUtils() {
	}

	/** Writes everything in gives to out; neither is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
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
