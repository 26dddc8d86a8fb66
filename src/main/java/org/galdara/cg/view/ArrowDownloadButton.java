package org.galdara.cg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round upload button: a down arrow at rest, a progress ring with the percentage while
 * animating, and a tick on a filled circle once the progress reaches 100.
 */
public class ArrowDownloadButton extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path path = new Path();
	private final float density;
	private float progress;
	private boolean animating;
	private int completeColor = 0xFF1C9CF2;

	public ArrowDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Progress from 0 to 100; may be called off the UI thread. */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	/** Switches from the arrow to the progress ring. */
	public void startAnimating() {
		animating = true;
		postInvalidate();
	}

	/** Back to the arrow with no progress. */
	public void reset() {
		animating = false;
		progress = 0;
		postInvalidate();
	}

	/** Fill colour of the finished circle. */
	public void setCompleteColor(int color) {
		completeColor = color;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 3 * density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - stroke;
		if (r <= 0) {
			return;
		}
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0x66FFFFFF);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(0xFFFFFFFF);
		path.reset();
		if (!animating) {
			path.moveTo(cx, cy - r / 2);
			path.lineTo(cx, cy + r / 2);
			path.moveTo(cx - r / 3, cy + r / 6);
			path.lineTo(cx, cy + r / 2);
			path.lineTo(cx + r / 3, cy + r / 6);
			canvas.drawPath(path, paint);
		} else if (progress < 100) {
			oval.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r / 2.5f);
			canvas.drawText((int) progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(completeColor);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			path.moveTo(cx - r / 2.2f, cy);
			path.lineTo(cx - r / 8, cy + r / 3);
			path.lineTo(cx + r / 2.2f, cy - r / 3);
			canvas.drawPath(path, paint);
		}
	}
}
