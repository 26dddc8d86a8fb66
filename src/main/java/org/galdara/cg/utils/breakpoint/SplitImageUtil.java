package org.galdara.cg.utils.breakpoint;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts a file into the chunks that are uploaded one by one.
 */
public class SplitImageUtil {

	/** Chunk size: files smaller than this go as one chunk. */
	private static final int CHUNK = 100 * 1024;

	/**
	 * Writes path's bytes to path_0.tmp, path_1.tmp, ... of 100 KB each (the last one shorter)
	 * and returns how many were written; an empty file still gives one empty chunk.
	 */
	public static int split(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[CHUNK];
			int count = 0;
			int n;
			do {
				n = 0;
				int r;
				while (n < CHUNK && (r = in.read(buf, n, CHUNK - n)) != -1) {
					n += r;
				}
				if (n > 0 || count == 0) {
					OutputStream out = new FileOutputStream(path + "_" + count + ".tmp");
					try {
						out.write(buf, 0, n);
					} finally {
						out.close();
					}
					count++;
				}
			} while (n == CHUNK);
			return count;
		} finally {
			in.close();
		}
	}
}
