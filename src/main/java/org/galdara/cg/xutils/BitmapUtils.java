package org.galdara.cg.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galdara.cg.xutils.bitmap.BitmapDisplayConfig;
import org.galdara.cg.xutils.bitmap.BitmapGlobalConfig;
import org.galdara.cg.xutils.bitmap.core.BitmapCache;

/**
 * Shows images from http(s) URLs or local file paths in ImageViews. A bitmap in memory shows at
 * once; others load on background threads (disk cache in the app's cache folder, then the
 * network or the file) and show when they arrive, unless the view was given another uri since.
 */
public class BitmapUtils {

	/** Puts a loaded bitmap into its view, in a form of its own. */
	public interface LoadCallBack {
		void onLoadCompleted(ImageView view, String uri, Bitmap bitmap);
	}

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The uri each view waits for; used on the main thread only. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final BitmapCache cache;

	public BitmapUtils(Context context) {
		cache = new BitmapCache(new BitmapGlobalConfig(new File(context.getCacheDir(), "bitmaps").getPath()));
	}

	/** Loads uri and hands the bitmap with the view to callBack; nothing is shown when it fails. */
	public void display(final ImageView view, final String uri, final LoadCallBack callBack) {
		pending.put(view, uri);
		if (uri == null)
			return;
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		final BitmapDisplayConfig config = new BitmapDisplayConfig(
				view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels,
				view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels);
		Bitmap bitmap = cache.getBitmapFromMemCache(uri, config);
		if (bitmap != null) {
			pending.remove(view);
			callBack.onLoadCompleted(view, uri, bitmap);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap fromDisk = cache.getBitmapFromDiskCache(uri, config);
				final Bitmap loaded = fromDisk != null ? fromDisk : cache.downloadBitmap(uri, config);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && uri.equals(pending.get(view))) {
							pending.remove(view);
							callBack.onLoadCompleted(view, uri, loaded);
						}
					}
				});
			}
		});
	}
}
