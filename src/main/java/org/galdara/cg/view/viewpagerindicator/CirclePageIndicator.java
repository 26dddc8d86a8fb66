/*
 * Draws one dot per adapter page, centred as a row: opaque white for the page last selected and
 * translucent white for the rest. setViewPager reads the current page and listens for selections.
 */
package org.galdara.cg.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of the ViewPager, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		current = view.getCurrentItem();
		view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No pager or adapter means no dots.
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		float step = 4 * radius;
		// Centres are 4 radii apart and the row is centred: radius 6, 3 pages and width 200 give
		// 76, 100 and 124.
		float x = (getWidth() - step * (count - 1)) / 2f, cy = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += step) {
			paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(x, cy, radius, paint);
		}
	}
}
