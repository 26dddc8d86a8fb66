/*
 * Draws the adapter's items as rows of equal height, with the current one in the middle band
 * between two lines, and moves that selection as a drag passes half a row. The row height comes
 * from measuring item 0 once, so setViewAdapter resets it. Changes from drags and setCurrentItem
 * calls all go through setCurrentItem, which notifies the listeners.
 */
package org.galdara.cg.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.galdara.cg.view.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items in a column with the current one in the middle
 * between two lines. Dragging moves the wheel item by item; a cyclic wheel wraps round.
 */
public class WheelView extends View {

	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private AbstractWheelTextAdapter adapter;
	/**
	 * itemHeight is 0 until measured with an adapter that has items; drawing and touch do nothing
	 * until then.
	 */
	private int current, visibleItems = 5, itemHeight;
	private boolean cyclic;
	/**
	 * offset is the drag shift of all rows, kept within half a row.
	 */
	private float lastY, offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects index (wrapped round on a cyclic wheel, else kept in range) and tells the listeners
	 * when it changed. The wheel moves at once, animated or not.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = count();
		if (count == 0) {
			return;
		}
		// A cyclic wheel of 5 items turns -1 into 4; otherwise 7 becomes 4.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != current) {
			int old = current;
			current = index;
			invalidate();
			// A copy is walked so a listener may add listeners while being told.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private View itemView(int index, int width, int height) {
		// A fresh item view is asked for on each call and laid out at the given size.
		View v = adapter.getItem(index, null, null);
		v.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
				height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (itemHeight == 0 && count() > 0) {
			itemHeight = itemView(0, width, 0).getMeasuredHeight();
		}
		setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		// top is the centre row's top edge.
		float top = (getHeight() - itemHeight) / 2f;
		// Rows needed on each side plus one, so rows half shown during a drag are drawn; height
		// 250 and rows of 50 give half 3, drawing rows -3 to 3.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = current + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.save();
			canvas.translate(0, top + i * itemHeight + offset);
			itemView(index, getWidth(), itemHeight).draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0 || itemHeight == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down by half an item shows the one before, dragging up the one after.
			while (offset > itemHeight / 2f && (cyclic || current > 0)) {
				// Subtracting a row keeps the items where they were on screen; with rows of 50,
				// offset 30 becomes the item before at offset -20.
				offset -= itemHeight;
				setCurrentItem(current - 1);
			}
			while (offset < -itemHeight / 2f && (cyclic || current < count() - 1)) {
				offset += itemHeight;
				setCurrentItem(current + 1);
			}
			// At the first or last item of a non-cyclic wheel the drag stops at half a row.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			break;
		default:
			// Releasing snaps the current item back to the centre.
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
