/*
 * Supplies the wheel's item count as the array length and each item's text as that element's
 * toString().
 */
package org.galdara.cg.view.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside 0 to length - 1 gives null rather than an array exception.
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}
}
