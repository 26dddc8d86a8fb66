/*
 * Draws progress out of max as a thick blue line, then the text, then a thin grey line.
 * setProgress clamps to 0..max and setMax ignores values of 0 or less, so onDraw never divides by
 * zero. postInvalidate lets the setters run off the UI thread.
 */
package org.galdara.cg.view.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with a text riding on its end: the reached part, the text (set with
 * setmNextDrawText, followed by the suffix), then the unreached part.
 */
public class NumberProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int max = 100;
	private int progress;
	private String suffix = "";
	private String drawText = "0";

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			postInvalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	public void incrementProgressBy(int by) {
		setProgress(progress + by);
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		postInvalidate();
	}

	/** The text drawn at the end of the reached part. */
	public void setmNextDrawText(String text) {
		drawText = text;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (paint.getFontSpacing() + 4 * density) + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = drawText + suffix;
		float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f, gap = 3 * density, textWidth = paint.measureText(text);
		// The space left after the text and its two gaps is shared by progress / max, so the text
		// sits at the left at 0 and ends at the right at max; width 200, text 40 and gaps 3 give
		// 154, and progress 50 of 100 puts textStart at 77.
		float textStart = left + (right - left - textWidth - 2 * gap) * progress / max;
		paint.setColor(0xFF1C9CF2);
		paint.setStrokeWidth(2 * density);
		if (textStart > left) {
			canvas.drawLine(left, cy, textStart, cy, paint);
		}
		// Baseline shifted so the text is centred on the line.
		canvas.drawText(text, textStart + gap, cy - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(1 * density);
		// The grey line starts after the text and both gaps, at 123 in that example.
		float unreached = textStart + textWidth + 2 * gap;
		if (unreached < right) {
			canvas.drawLine(unreached, cy, right, cy, paint);
		}
	}
}
