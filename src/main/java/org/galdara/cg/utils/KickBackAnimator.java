package org.galdara.cg.utils;

import android.animation.TypeEvaluator;

/**
 * Float evaluator that runs past the end value a little and settles back on it ("back out"
 * easing) over a curve of the given duration in ms.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

	private static final float OVERSHOOT = 1.70158f;
	private float duration = 1f;

	public void setDuration(float duration) {
		this.duration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		return backOut(duration * fraction, startValue, endValue - startValue, duration);
	}

	/**
	 * Value at time t of a change c from b that lasts d.
	 */
	private static float backOut(float t, float b, float c, float d) {
		t = t / d - 1;
		return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
	}
}
