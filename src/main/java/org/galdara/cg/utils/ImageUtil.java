package org.galdara.cg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.IOException;

/**
 * Bitmap helpers: thumbnails, rotation, rounded corners and circles.
 */
public class ImageUtil {

	/**
	 * The rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for.
	 */
	public static int getExifOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * bitmap turned clockwise by degree; null stays null.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * The image scaled and cropped to width x height, decoded at no more than it needs.
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / Math.max(width, 1), opts.outHeight / Math.max(height, 1)));
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, opts), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * A frame of the video of the given thumbnail kind, scaled and cropped to width x height.
	 */
	public static Bitmap getVideoThumbnail(Context context, String path, int width, int height, int kind) {
		return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, kind), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * A copy of bitmap with corners rounded to radius roundPx; null stays null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return getRoundedCornerBitmap(bitmap, pixels);
	}

	/**
	 * The centre square of bitmap cut to a circle.
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return getRoundedCornerBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size), size / 2f);
	}
}
