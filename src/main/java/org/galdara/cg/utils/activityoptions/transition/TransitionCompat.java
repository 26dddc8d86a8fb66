/*
 * Reads the start rectangle that ActivityOptionsCompatICS placed in the intent and finds the first
 * child of the activity's content frame. It then drives that child's scale and translation with a
 * ValueAnimator, between the rectangle and the child's own bounds. startTransition waits for the
 * first pre-draw, so the view has its size and screen position before animating.
 * finishAfterTransition plays the same animation backwards and finishes the activity when it ends.
 * Both listeners are static fields shared by every activity, so the last one set wins.
 */
package org.galdara.cg.utils.activityoptions.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.galdara.cg.utils.activityoptions.ActivityOptionsCompatICS;
import org.galdara.cg.utils.activityoptions.anim.ViewAnimationListenerAdapter;

/**
 * Plays the scale-up transition of an activity started by ActivityCompatICS: its content grows
 * from the start rectangle to full size, and shrinks back into it before the activity finishes.
 */
public class TransitionCompat {

	/**
	 * Length in milliseconds of both the grow and the shrink animation.
	 */
	private static final long DURATION = 300;
	private static TransitionListenerAdapter transitionListener;
	private static ViewAnimationListenerAdapter viewAnimListener;

	public static void addListener(TransitionListenerAdapter listener) {
		transitionListener = listener;
	}

	public static void addViewAnimListener(ViewAnimationListenerAdapter listener) {
		viewAnimListener = listener;
	}

	/**
	 * Grows the activity's content, inflated from layoutId, once it is laid out; nothing when the
	 * activity was started without options.
	 */
	public static void startTransition(Activity activity, int layoutId) {
		final Rect from = startRect(activity);
		final View content = content(activity);
		if (from == null || content == null) {
			return;
		}
		content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener limits the animation to the first draw. Returning true
				// lets that frame draw.
				content.getViewTreeObserver().removeOnPreDrawListener(this);
				animate(content, from, false, null);
				return true;
			}
		});
	}

	/**
	 * Shrinks the content back into the start rectangle, then finishes the activity.
	 */
	public static void finishAfterTransition(final Activity activity) {
		Rect to = startRect(activity);
		View content = content(activity);
		if (to == null || content == null) {
			// Without options or content, the activity finishes at once with the normal system
			// exit animation.
			activity.finish();
			return;
		}
		animate(content, to, true, new Runnable() {
			@Override
			public void run() {
				activity.finish();
				// Suppresses the system exit animation, because the shrink has already been
				// played.
				activity.overridePendingTransition(0, 0);
			}
		});
	}

	private static Rect startRect(Activity activity) {
		Bundle options = activity.getIntent().getBundleExtra(ActivityOptionsCompatICS.EXTRA_OPTIONS);
		return options == null ? null : (Rect) options.getParcelable(ActivityOptionsCompatICS.KEY_START_RECT);
	}

	private static View content(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of android.R.id.content is the layout given to setContentView.
		return root == null ? null : root.getChildAt(0);
	}

	/**
	 * Animates view between rect (progress 0) and its own place and size (progress 1).
	 */
	private static void animate(final View view, Rect rect, final boolean reverse, final Runnable end) {
		// A zero size would divide by zero in the scale factors. end still runs, so
		// finishAfterTransition still finishes the activity.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			if (end != null) {
				end.run();
			}
			return;
		}
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		// Example: a 200x100 rect at (40, 300) and an 800x1200 view at (0, 0) give sx 0.25, sy
		// about 0.083, dx 40 and dy 300.
		final float sx = rect.width() / (float) view.getWidth(), sy = rect.height() / (float) view.getHeight();
		final float dx = rect.left - loc[0], dy = rect.top - loc[1];
		// Scaling about the top-left corner lets the translation put the view's corner exactly on
		// the rect's corner.
		view.setPivotX(0);
		view.setPivotY(0);
		ValueAnimator animator = reverse ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = (Float) animation.getAnimatedValue();
				// At p = 0 the view matches the rect, and at p = 1 it has scale 1 and no offset.
				// With the example above, p = 0.5 gives scaleX 0.625 and translationX 20.
				view.setScaleX(sx + (1 - sx) * p);
				view.setScaleY(sy + (1 - sy) * p);
				view.setTranslationX(dx * (1 - p));
				view.setTranslationY(dy * (1 - p));
				if (viewAnimListener != null) {
					viewAnimListener.onViewAnimationUpdate(view, animation, p);
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (viewAnimListener != null) {
					viewAnimListener.onViewAnimationStart(view, animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (viewAnimListener != null) {
					viewAnimListener.onViewAnimationEnd(view, animation);
				}
				if (transitionListener != null) {
					// The Animation argument is null because the transition uses a ValueAnimator,
					// not a view Animation.
					transitionListener.onTransitionEnd(animation, null, reverse);
				}
				if (end != null) {
					end.run();
				}
			}
		});
		animator.start();
	}
}
