package org.galdara.cg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position and direction to its listener, so a header can
 * move with the content.
 */
public class ParallaxScrollView extends ScrollView {

	public interface OnScrollListener {
		/** The new vertical scroll position in pixels. */
		void onScroll(int scrollY);

		/** 1 when the content moves up (scrolling toward the end), 0 when it moves down. */
		void scrollOritention(int oritention);
	}

	/** The latest vertical scroll position. */
	public int scrollHeight;
	private OnScrollListener listener;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scrollHeight = t;
		if (listener != null) {
			listener.onScroll(t);
			listener.scrollOritention(t > oldt ? 1 : 0);
		}
	}
}
