package org.galdara.cg.utils.activityoptions.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Listener of the view animation of a transition; override the steps of interest.
 */
public class ViewAnimationListenerAdapter {

	public void onViewAnimationStart(View view, Animator animation) {
	}

	/**
	 * progress runs from 0 (start rectangle) to 1 (full size).
	 */
	public void onViewAnimationUpdate(View view, ValueAnimator animation, float progress) {
	}

	public void onViewAnimationEnd(View view, Animator animation) {
	}
}
