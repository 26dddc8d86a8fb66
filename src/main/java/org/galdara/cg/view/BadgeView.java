package org.galdara.cg.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge laid over a target view. The target is wrapped in a FrameLayout (in
 * the target's place) that holds the target and the badge.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float d = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFE53935);
		bg.setCornerRadius(9 * d);
		setBackground(bg);
		setTextColor(0xFFFFFFFF);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * d));
		setPadding((int) (5 * d), 0, (int) (5 * d), 0);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (18 * d),
				Gravity.RIGHT | Gravity.TOP));
	}

	/** Badge over target, hidden until show(). */
	public BadgeView(Context context, View target) {
		this(context);
		setVisibility(View.GONE);
		setTargetView(target);
	}

	/** Puts the badge over target. */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewParent p = target.getParent();
		if (p instanceof FrameLayout) {
			((FrameLayout) p).addView(this);
		} else if (p instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) p;
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			FrameLayout box = new FrameLayout(getContext());
			parent.addView(box, index, target.getLayoutParams());
			box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			box.addView(this);
		}
	}

	/** Places the badge inside the target's box with these Gravity flags. */
	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravity;
		setLayoutParams(lp);
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. */
	public void setBadgePosition(int position) {
		int[] gravity = { Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM,
				Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER };
		setBadgeGravity(gravity[Math.max(1, Math.min(5, position)) - 1]);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
