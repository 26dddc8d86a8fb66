package org.galdara.cg.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker wheel of view.wheel.widget under this package's name, with listeners of this
 * package.
 */
public class WheelView extends org.galdara.cg.view.wheel.widget.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		addChangingListener(new org.galdara.cg.view.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(org.galdara.cg.view.wheel.widget.WheelView wheel, int oldValue, int newValue) {
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
