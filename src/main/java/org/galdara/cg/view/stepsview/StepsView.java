/*
 * Draws labels.size() steps spread evenly across the width. A bar in barColor runs through the dot
 * centres, and a bar and dots in the indicator colour reach up to the completed index, with each
 * label and its time label below. Setters only store and invalidate, and onDraw does all layout
 * from the current width.
 */
package org.galdara.cg.view.stepsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal step line: one dot per label on a bar, the steps up to the completed position in
 * the indicator colour, each with its label and time below.
 */
public class StepsView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int barColor = 0xFFCACCCE, labelColor = 0xFF149BEC, indicatorColor = 0xFF1199ED;
	private List<String> labels = new ArrayList<String>(), timeLabels = new ArrayList<String>();
	/**
	 * -1 means no step is done.
	 */
	private int completed = -1;

	public StepsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public StepsView setBarColor(int color) {
		barColor = color;
		invalidate();
		return this;
	}

	public StepsView setLabelColor(int color) {
		labelColor = color;
		invalidate();
		return this;
	}

	public StepsView setColorIndicator(int color) {
		indicatorColor = color;
		invalidate();
		return this;
	}

	public StepsView setLabels(List<String> labels) {
		this.labels = labels;
		invalidate();
		return this;
	}

	public StepsView setTimeLabels(List<String> timeLabels) {
		this.timeLabels = timeLabels;
		invalidate();
		return this;
	}

	/** Steps 0 to position are drawn as done. */
	public void setCompletedPosition(int position) {
		completed = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fills the given size; height asks for 64 dp.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) (64 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = labels.size();
		if (n == 0) {
			return;
		}
		// Each step owns a cell of width / n with its dot in the centre; width 300 and 3 labels
		// give cells of 100 and dots at 50, 150 and 250.
		float cell = getWidth() / (float) n, cy = 12 * density, r = 6 * density;
		paint.setStrokeWidth(2 * density);
		paint.setColor(barColor);
		canvas.drawLine(cell / 2, cy, getWidth() - cell / 2, cy, paint);
		// A completed index of 0 colours only the first dot; the line stops at the last dot even
		// if completed is past it, e.g. completed 1 ends it at 150.
		if (completed > 0) {
			paint.setColor(indicatorColor);
			canvas.drawLine(cell / 2, cy, cell / 2 + cell * Math.min(completed, n - 1), cy, paint);
		}
		for (int i = 0; i < n; i++) {
			float x = cell / 2 + cell * i;
			paint.setColor(i <= completed ? indicatorColor : barColor);
			canvas.drawCircle(x, cy, r, paint);
			paint.setColor(i <= completed ? labelColor : 0xFF999999);
			paint.setTextSize(12 * density);
			canvas.drawText(fit(labels.get(i), cell), x, cy + r + 18 * density, paint);
			// A step has a time label only if timeLabels reaches that far.
			if (i < timeLabels.size()) {
				paint.setColor(0xFF999999);
				paint.setTextSize(10 * density);
				canvas.drawText(fit(timeLabels.get(i), cell), x, cy + r + 34 * density, paint);
			}
		}
	}

	/** Shortens text to fit width with the paint's current size. */
	private String fit(String text, float width) {
		int count = paint.breakText(text, true, width - 4 * density, null);
		// One more character is dropped to make room for the ellipsis; text that fits is returned
		// as is.
		return count < text.length() ? text.substring(0, Math.max(0, count - 1)) + "…" : text;
	}
}
