/*
 * Bitmap cache for the xutils loader that keeps decoded images in its own byte-bounded memory
 * LruCache. Disk hits are read by decoding the file at a path built with a file-name generator.
 * getBitmapFromDiskCache waits for the inherited disk cache, then decodes, rotates and stores the
 * image through addBitmapToMemoryCache, where getBitmapFromMemCache finds it. Only the
 * two-argument constructor sets up the memory cache and the generator.
 */
package org.galdara.cg.modules.policeinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.IOException;

import org.galdara.cg.view.checkimage.util.Utils;
import org.galdara.cg.xutils.bitmap.BitmapDisplayConfig;
import org.galdara.cg.xutils.bitmap.BitmapGlobalConfig;
import org.galdara.cg.xutils.bitmap.core.BitmapCache;
import org.galdara.cg.xutils.util.core.LruDiskCache;

public class DiskBitmapCache extends BitmapCache {
	public BitmapGlobalConfig globalConfig;
	public LruDiskCache.DiskCacheFileNameGenerator diskCacheGenerator;

	public LruCache<String, Bitmap> mLruCache;
	/**
	 * Memory budget in bytes, 10 × 1024 × 1024 = 10,485,760; it is read once when the constructor
	 * builds mLruCache.
	 */
	public int maxSize = 10 * (1024 * 1024);

	public DiskBitmapCache(BitmapGlobalConfig config) {
		super(config);
        this.globalConfig = config;
	}
	
	public DiskBitmapCache(BitmapGlobalConfig config ,LruDiskCache.DiskCacheFileNameGenerator generator) {
		super(config);
        this.globalConfig = config;
		this.diskCacheGenerator = generator;
		mLruCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed by bitmap byte size, so maxSize caps total bytes, not image
				// count.
				return Utils.getBitmapSize(value);
			}
		};
	}
	

    @Override
    public Bitmap getBitmapFromDiskCache(String uri, BitmapDisplayConfig config) {
        if (uri != null && globalConfig.isDiskCacheEnabled()) {
            Bitmap bitmap = null;
            synchronized (mDiskCacheLock) {
                // Blocks under mDiskCacheLock until isDiskCacheReadied is set; interrupts are
                // swallowed and the wait repeats.
                while (!isDiskCacheReadied) {
                    try {
                        mDiskCacheLock.wait();
                    } catch (Throwable e) {
                    }
                }
                if (mDiskLruCache != null) {
                        try {
                        	// The generator runs twice, first on the uri and then on that result;
                        	// the first result is also the key passed to rotateBitmapIfNeeded.
                        	String diskUri = diskCacheGenerator.generate(uri);
                            String fileP = diskCacheGenerator.generate(diskUri);
                                bitmap = BitmapFactory.decodeFile(fileP);
                                bitmap = rotateBitmapIfNeeded(diskUri, config, bitmap);
                                addBitmapToMemoryCache(uri, config, bitmap, mDiskLruCache.getExpiryTimestamp(uri));
                        } catch (Throwable e) {
                        	e.printStackTrace();
                        	return null;
                        }
                }
            }
            return bitmap;
        }
        return null;
    }
	
	@Override
	public void addBitmapToMemoryCache(String uri, BitmapDisplayConfig config, Bitmap bitmap,
			long expiryTimestamp) throws IOException {
        // add to memory cache
		if (mLruCache != null && bitmap != null) {
			// Keyed by uri alone, so one uri shown with different display configs shares a single
			// entry.
			mLruCache.put(uri, bitmap);
		}
	}
	
	@Override
	public Bitmap getBitmapFromMemCache(String data, BitmapDisplayConfig config) {
		// the single-argument constructor leaves the memory cache unset
		if (mLruCache == null) {
			return null;
		}
		Bitmap bmp = mLruCache.get(data);
		return bmp;
	}

}
