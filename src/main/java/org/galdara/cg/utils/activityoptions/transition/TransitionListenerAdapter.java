package org.galdara.cg.utils.activityoptions.transition;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * Listener of a transition's end; pushReverse is true at the end of the exit transition.
 */
public class TransitionListenerAdapter {

	public void onTransitionEnd(Animator animator, Animation animation, boolean pushReverse) {
	}
}
