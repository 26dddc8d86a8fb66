package org.galdara.cg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc on a ring; each incrementProgress() turns it one degree.
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float barWidth;
	private int progress;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = 6 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(barWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Turns the arc by one degree; may be called off the UI thread. */
	public void incrementProgress() {
		progress = (progress + 1) % 360;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f - barWidth;
		if (r <= 0) {
			return;
		}
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setColor(0x33888888);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF1C9CF2);
		canvas.drawArc(oval, progress - 90, 60, false, paint);
	}
}
