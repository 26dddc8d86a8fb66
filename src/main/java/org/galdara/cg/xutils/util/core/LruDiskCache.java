package org.galdara.cg.xutils.util.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.galdara.cg.utils.MD5;
import org.galdara.cg.xutils.util.IOUtils;

/**
 * Files kept in one folder under a name made from their key. An entry expires maxAge after it
 * was stored; when the folder outgrows maxSize the least recently stored files are deleted.
 */
public class LruDiskCache {

	/** Names the cache file of a key. */
	public interface DiskCacheFileNameGenerator {
		String generate(String key);
	}

	private final File directory;
	private final long maxSize;
	private final long maxAge;

	/** Opens the cache in directory (created if needed) and trims it to maxSize. */
	public LruDiskCache(File directory, long maxSize, long maxAge) {
		this.directory = directory;
		this.maxSize = maxSize;
		this.maxAge = maxAge;
		directory.mkdirs();
		trim();
	}

	/** The file of key, or null when there is none or it has expired (then it is deleted). */
	public synchronized File get(String key) {
		File file = file(key);
		if (!file.isFile())
			return null;
		if (getExpiryTimestamp(key) < System.currentTimeMillis()) {
			file.delete();
			return null;
		}
		return file;
	}

	/** Stores what in gives under key and returns the file. */
	public File put(String key, InputStream in) throws IOException {
		File tmp = File.createTempFile("put", ".tmp", directory);
		OutputStream out = new FileOutputStream(tmp);
		boolean copied = false;
		try {
			IOUtils.copy(in, out);
			copied = true;
		} finally {
			IOUtils.closeQuietly(out);
			if (!copied)
				tmp.delete();
		}
		synchronized (this) {
			File file = file(key);
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("cannot store " + file);
			}
			trim();
			return file;
		}
	}

	/** When the entry of key expires (ms since 1970); 0 when there is no entry. */
	public long getExpiryTimestamp(String key) {
		File file = file(key);
		return file.isFile() ? file.lastModified() + maxAge : 0;
	}

	/** The file named by the MD5 of key. */
	private File file(String key) {
		return new File(directory, MD5.md5(key));
	}

	private synchronized void trim() {
		File[] files = directory.listFiles();
		if (files == null)
			return;
		long size = 0;
		for (File f : files)
			size += f.length();
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; size > maxSize && i < files.length; i++) {
			// Files still being written by put are left alone.
			if (!files[i].getName().endsWith(".tmp")) {
				size -= files[i].length();
				files[i].delete();
			}
		}
	}
}
