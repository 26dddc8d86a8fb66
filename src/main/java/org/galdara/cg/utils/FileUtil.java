package org.galdara.cg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.galdara.cg.xutils.util.IOUtils;

/**
 * Files on the storage card, and images saved to or read from them.
 */
public class FileUtil {

	private static final String[] IMAGE_TYPES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] VIDEO_TYPES = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb" };

	/**
	 * The storage card's root with a trailing "/".
	 */
	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * The storage card's root, or null when no card is mounted.
	 */
	public static String getSdcardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public static void checkandMakeDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * The last part of a path: "/a/b/c.jpg" gives "c.jpg".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 0 for an image, 1 for a video, -1 for any other file, judged by the extension.
	 */
	public static int getTypeCase(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		for (String t : IMAGE_TYPES) {
			if (t.equals(ext)) {
				return 0;
			}
		}
		for (String t : VIDEO_TYPES) {
			if (t.equals(ext)) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Copies src to dst, making dst's folder; a failure is only logged.
	 */
	public static void copyFile(File src, File dst) {
		dst.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			IOUtils.copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	public static void copyFile(String src, String dst) {
		copyFile(new File(src), new File(dst));
	}

	/**
	 * Writes bitmap to path as JPEG of the given quality; false when it could not be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		return saveBitmap(bitmap, path, quality, Bitmap.CompressFormat.JPEG);
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Saves a thumbnail as PNG at path and returns path, or null when it could not be written.
	 */
	public static String saveVideoImage(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 100, Bitmap.CompressFormat.PNG) ? path : null;
	}

	/**
	 * Makes a thumbnail of the video beside it ("a.mp4" gives "a.png") and returns its path, or
	 * null when none can be made.
	 */
	public static String createVideoThumbnail(String videoPath) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		int dot = videoPath.lastIndexOf('.');
		return saveVideoImage(bitmap, (dot > videoPath.lastIndexOf('/') ? videoPath.substring(0, dot) : videoPath) + ".png");
	}

	public static void showThumImage(String path, ImageView imageView) {
		if (path != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	/**
	 * Shows the account's portrait (SDPATH/account/portrait/account) at its own size.
	 */
	public static void displayImageNoScale(ImageView imageView, String account) {
		Bitmap bitmap = BitmapFactory.decodeFile(Contents.SDPATH + account + "/portrait/" + account);
		if (bitmap != null) {
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Image sent in place of a large photo: the image scaled down to fit width x height (either
	 * way round), saved as JPEG beside it with "_small.jpg" appended. Returns filePath itself when
	 * the image is already small enough or cannot be read.
	 */
	public static String CreateThumbnailBySize(String filePath, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int w = opts.outWidth, h = opts.outHeight;
		float scale = Math.min((float) Math.max(width, height) / Math.max(w, h), (float) Math.min(width, height) / Math.min(w, h));
		if (Math.min(w, h) <= 0 || scale >= 1) {
			return filePath;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (opts.inSampleSize * 2 * scale <= 1) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(filePath, opts);
		if (src == null) {
			return filePath;
		}
		Bitmap small = Bitmap.createScaledBitmap(src, Math.round(w * scale), Math.round(h * scale), true);
		String path = filePath + "_small.jpg";
		return saveBitmap(small, path, 90) ? path : filePath;
	}

	/**
	 * A camera preview frame (NV21, width x height) as a bitmap.
	 */
	public static Bitmap getSmallPic(byte[] data, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
		byte[] jpeg = out.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/**
	 * Writes the bytes of the Base64 text content to the file path.
	 */
	public static void base64Decoder(String content, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(Base64.decode(content, Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * The higher of two dotted version numbers, compared part by part ("1.10" is above "1.9");
	 * a when they are equal.
	 */
	public static String maxVersionOf(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c = StringUtil.isNumber(x) && StringUtil.isNumber(y) ? Long.valueOf(x).compareTo(Long.valueOf(y)) : x.compareTo(y);
			if (c != 0) {
				return c > 0 ? a : b;
			}
		}
		return a;
	}
}
