package org.galdara.cg.utils.breakpoint;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file in blocks from any position, for uploads that resume where they stopped.
 */
public class FileAccessI {

	private static final int BLOCK = 10240;
	private final RandomAccessFile file;

	/**
	 * A block of the file: the bytes read and their count.
	 */
	public static class Detail {
		public byte[] b;
		public long length;
	}

	public FileAccessI(String name, long start) throws IOException {
		file = new RandomAccessFile(name, "r");
		file.seek(start);
	}

	/**
	 * The block of up to 10 KB starting at start.
	 */
	public synchronized Detail getContent(long start) throws IOException {
		Detail detail = new Detail();
		byte[] buf = new byte[BLOCK];
		file.seek(start);
		int n = file.read(buf);
		if (n < 0) {
			throw new IOException("No data at position " + start);
		}
		detail.b = n == BLOCK ? buf : java.util.Arrays.copyOf(buf, n);
		detail.length = n;
		return detail;
	}

	public Long getFileLength() {
		try {
			return file.length();
		} catch (IOException e) {
			e.printStackTrace();
			return 0L;
		}
	}

	public void close() {
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
