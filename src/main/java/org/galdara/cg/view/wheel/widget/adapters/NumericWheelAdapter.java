/*
 * Maps wheel index i to the number minValue + i, with maxValue - minValue + 1 items.
 */
package org.galdara.cg.view.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter of the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue, maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Example: min 5 and max 9 give 5 items, so index 2 shows "7" and index 5 gives null.
		return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
	}
}
