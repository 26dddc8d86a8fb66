package org.galdara.cg.utils.activityoptions;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

/**
 * How a started activity should appear: grown from a rectangle on the screen, as
 * TransitionCompat plays it.
 */
public class ActivityOptionsCompatICS {

	/** Intent extra holding the options bundle. */
	public static final String EXTRA_OPTIONS = "org.galdara.cg.activityoptions";
	/** The start rectangle in screen coordinates, in the options bundle. */
	public static final String KEY_START_RECT = "scale_up_rect";

	private final Rect startRect;

	private ActivityOptionsCompatICS(Rect startRect) {
		this.startRect = startRect;
	}

	/**
	 * The new activity grows from the width x height rectangle at (startX, startY) inside source.
	 */
	public static ActivityOptionsCompatICS makeScaleUpAnimation(View source, int startX, int startY, int width, int height) {
		int[] loc = new int[2];
		source.getLocationOnScreen(loc);
		int left = loc[0] + startX, top = loc[1] + startY;
		return new ActivityOptionsCompatICS(new Rect(left, top, left + width, top + height));
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_START_RECT, startRect);
		return bundle;
	}
}
