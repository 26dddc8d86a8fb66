package org.galdara.cg.view.wheelview.adapters;

import android.content.Context;

/**
 * view.wheel.widget's numeric wheel adapter under this package's name.
 */
public class NumericWheelAdapter extends org.galdara.cg.view.wheel.widget.adapters.NumericWheelAdapter {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, minValue, maxValue);
	}
}
