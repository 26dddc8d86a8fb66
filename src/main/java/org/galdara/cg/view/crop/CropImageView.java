/*
 * Draws a bitmap fitted and centred in the view with a white outline for the crop frame, which is
 * kept in picture pixels. onDraw rebuilds the picture-to-view matrix on each frame, and
 * onTouchEvent divides finger movement by that matrix's scale. setImage must come before
 * getCroppedBitmap.
 */
package org.galdara.cg.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture fitted into the view with a crop frame: the largest centred square (or the whole
 * picture), which a finger drags within the picture.
 */
public class CropImageView extends View {

	private Bitmap bitmap;
	/** The frame, in picture pixels. */
	private final RectF crop = new RectF();
	private final Matrix matrix = new Matrix();
	private final RectF shown = new RectF();
	private final Paint paint = new Paint();
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
	}

	public void setImage(Bitmap bitmap, boolean square) {
		this.bitmap = bitmap;
		int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h);
		if (square) {
			// Centred square, e.g. 800 × 600 gives side 600 and a frame from (100, 0) to (700,
			// 600).
			crop.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		} else {
			crop.set(0, 0, w, h);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		canvas.drawBitmap(bitmap, matrix, null);
		matrix.mapRect(shown, crop);
		canvas.drawRect(shown, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Screen length of one picture pixel; a 1000-pixel picture in a 500-pixel view gives
			// 0.5, so a 10-pixel drag moves the frame 20.
			float scale = matrix.mapRadius(1f);
			// Clamped so the frame stays inside the picture.
			float dx = clamp((event.getX() - lastX) / scale, -crop.left, bitmap.getWidth() - crop.right);
			float dy = clamp((event.getY() - lastY) / scale, -crop.top, bitmap.getHeight() - crop.bottom);
			crop.offset(dx, dy);
			invalidate();
		}
		// Kept on every event, so the first move counts from the touch-down point.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/** The part of the picture inside the frame. */
	public Bitmap getCroppedBitmap() {
		return Bitmap.createBitmap(bitmap, (int) crop.left, (int) crop.top, Math.round(crop.width()), Math.round(crop.height()));
	}
}
