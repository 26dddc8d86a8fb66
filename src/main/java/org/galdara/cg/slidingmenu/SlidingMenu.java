package org.galdara.cg.slidingmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the content: the content slides right to show the menu and back to hide it. Touch
 * mode above: 0 opens by a swipe from the left edge, 1 by a swipe anywhere, 2 not by swiping.
 * While the menu shows, a touch on the visible strip of content closes it.
 */
public class SlidingMenu extends FrameLayout {
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int TOUCHMODE_NONE = 2;
	private static final long DURATION = 250;

	private final FrameLayout behind;
	private final View shadow;
	private final FrameLayout above;
	private int behindOffset;
	private int shadowWidth;
	private int touchModeAbove;
	private boolean menuShowing;
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging, onContent;
	/** Run after each change between menu and content (SlidingActivityHelper sets it). */
	Runnable onToggled;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		shadow = new View(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	void setMenu(View view, ViewGroup.LayoutParams params) {
		behind.removeAllViews();
		behind.addView(view, params);
	}

	void setContent(View view, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(view, params);
	}

	/** The part of the content (px) that stays visible while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		shadow.getLayoutParams().width = width;
		shadow.requestLayout();
		shadow.setTranslationX(above.getTranslationX() - width);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		if (menuShowing)
			return;
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slideTo(getWidth() - behindOffset);
	}

	public void showContent() {
		if (!menuShowing)
			return;
		menuShowing = false;
		slideTo(0);
	}

	private void slideTo(float x) {
		shadow.animate().translationX(x - shadowWidth).setDuration(DURATION);
		above.animate().translationX(x).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing)
					behind.setVisibility(View.INVISIBLE);
			}
		});
		if (onToggled != null)
			onToggled.run();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			above.setTranslationX(w - behindOffset);
			shadow.setTranslationX(w - behindOffset - shadowWidth);
		}
	}

	/** Whether a swipe that started at downX may open the menu. */
	private boolean canOpen() {
		return !menuShowing && touchModeAbove != TOUCHMODE_NONE
				&& (touchModeAbove == TOUCHMODE_FULLSCREEN || downX < getWidth() / 10f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While the menu shows, the content strip takes the touch and closes the menu.
			onContent = menuShowing && downX >= above.getTranslationX();
			return onContent;
		case MotionEvent.ACTION_MOVE:
			return isOpeningSwipe(ev);
		default:
			return false;
		}
	}

	private boolean isOpeningSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		dragging = canOpen() && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return onContent || canOpen();
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				isOpeningSwipe(ev);
			return true;
		case MotionEvent.ACTION_UP:
			if (onContent)
				showContent();
			else if (dragging)
				showMenu();
			dragging = false;
			return true;
		default:
			dragging = false;
			return true;
		}
	}
}
