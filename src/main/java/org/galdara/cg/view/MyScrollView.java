/*
 * ScrollView subclass that adds nothing beyond the layout constructor passing straight to
 * ScrollView.
 */
package org.galdara.cg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The clue form's scroll container.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
