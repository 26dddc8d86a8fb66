package org.galdara.cg.view.wheelview.adapters;

import android.content.Context;

import org.galdara.cg.view.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * view.wheel.widget's array wheel adapter under this package's name.
 */
public class SimpleArrayWheelAdapter<T> extends ArrayWheelAdapter<T> {

	public SimpleArrayWheelAdapter(Context context, T[] items) {
		super(context, items);
	}
}
