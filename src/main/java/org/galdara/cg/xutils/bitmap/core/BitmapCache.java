package org.galdara.cg.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galdara.cg.utils.ImageUtil;
import org.galdara.cg.xutils.bitmap.BitmapDisplayConfig;
import org.galdara.cg.xutils.bitmap.BitmapGlobalConfig;
import org.galdara.cg.xutils.util.IOUtils;
import org.galdara.cg.xutils.util.core.LruDiskCache;

/**
 * Bitmaps by uri: a memory cache of decoded bitmaps over a disk cache of fetched files. The disk
 * cache opens on a thread of its own; readers wait on mDiskCacheLock until isDiskCacheReadied.
 */
public class BitmapCache {
	private static final long DISK_CACHE_SIZE = 50L * 1024 * 1024;
	/** Fetched images are fetched again after a day. */
	private static final long MAX_AGE = 24L * 60 * 60 * 1000;

	protected LruDiskCache mDiskLruCache;
	protected final Object mDiskCacheLock = new Object();
	protected boolean isDiskCacheReadied;

	private final BitmapGlobalConfig globalConfig;
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Map<String, Long> memoryExpiry = new ConcurrentHashMap<String, Long>();

	public BitmapCache(final BitmapGlobalConfig globalConfig) {
		this.globalConfig = globalConfig;
		new Thread("BitmapCache") {
			@Override
			public void run() {
				synchronized (mDiskCacheLock) {
					if (globalConfig.isDiskCacheEnabled())
						mDiskLruCache = new LruDiskCache(new File(globalConfig.diskCachePath), DISK_CACHE_SIZE, MAX_AGE);
					isDiskCacheReadied = true;
					mDiskCacheLock.notifyAll();
				}
			}
		}.start();
	}

	/** The bitmap of uri kept in memory, or null (also when it has expired). */
	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		Long expiry = memoryExpiry.get(uri);
		if (expiry != null && expiry < System.currentTimeMillis()) {
			memoryCache.remove(uri);
			memoryExpiry.remove(uri);
			return null;
		}
		return memoryCache.get(uri);
	}

	/** Keeps bitmap in memory under uri until expiryTimestamp. */
	public void addBitmapToMemoryCache(String uri, BitmapDisplayConfig config, Bitmap bitmap, long expiryTimestamp)
			throws IOException {
		if (bitmap != null) {
			memoryCache.put(uri, bitmap);
			memoryExpiry.put(uri, expiryTimestamp);
		}
	}

	/** The bitmap of uri decoded from the disk cache (and kept in memory), or null. */
	public Bitmap getBitmapFromDiskCache(String uri, BitmapDisplayConfig config) {
		if (uri == null || !globalConfig.isDiskCacheEnabled())
			return null;
		File file = diskCache() == null ? null : mDiskLruCache.get(uri);
		return file == null ? null : remember(uri, file, config, mDiskLruCache.getExpiryTimestamp(uri));
	}

	/**
	 * Loads uri: an http(s) URL is fetched (into the disk cache when it is on), anything else is
	 * read as a local file path. The bitmap is kept in memory; null when the load fails.
	 */
	public Bitmap downloadBitmap(String uri, BitmapDisplayConfig config) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			File file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
			return file.isFile() ? remember(uri, file, config, System.currentTimeMillis() + MAX_AGE) : null;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
			if (globalConfig.isDiskCacheEnabled() && diskCache() != null) {
				File file = mDiskLruCache.put(uri, in);
				return remember(uri, file, config, mDiskLruCache.getExpiryTimestamp(uri));
			}
			File tmp = File.createTempFile("bitmap", null);
			try {
				OutputStream out = new FileOutputStream(tmp);
				try {
					IOUtils.copy(in, out);
				} finally {
					IOUtils.closeQuietly(out);
				}
				return remember(uri, tmp, config, System.currentTimeMillis() + MAX_AGE);
			} finally {
				tmp.delete();
			}
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(in);
			if (connection != null)
				connection.disconnect();
		}
	}

	/** The bitmap turned upright as the EXIF orientation of the image file at path says. */
	protected Bitmap rotateBitmapIfNeeded(String path, BitmapDisplayConfig config, Bitmap bitmap) {
		return path == null || !new File(path).isFile() ? bitmap
				: ImageUtil.adjustPhotoRotation(bitmap, ImageUtil.getExifOrientation(path));
	}

	/** The disk cache once it is open (null when it could not be waited for). */
	private LruDiskCache diskCache() {
		synchronized (mDiskCacheLock) {
			while (!isDiskCacheReadied) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return mDiskLruCache;
		}
	}

	/** Decodes file scaled down to the config's size, turns it upright and keeps it in memory. */
	private Bitmap remember(String uri, File file, BitmapDisplayConfig config, long expiryTimestamp) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / 2 / options.inSampleSize >= config.maxWidth
				&& options.outHeight / 2 / options.inSampleSize >= config.maxHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = rotateBitmapIfNeeded(file.getPath(), config, BitmapFactory.decodeFile(file.getPath(), options));
		try {
			addBitmapToMemoryCache(uri, config, bitmap, expiryTimestamp);
		} catch (IOException e) {
			// the bitmap is still shown, only not kept
		}
		return bitmap;
	}
}
