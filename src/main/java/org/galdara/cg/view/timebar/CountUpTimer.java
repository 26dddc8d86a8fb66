package org.galdara.cg.view.timebar;

/**
 * A timer that counts up to millisInFuture, reporting the elapsed time every interval.
 */
public abstract class CountUpTimer {

	protected final long millisInFuture;
	protected final long interval;

	public CountUpTimer(long millisInFuture, long interval) {
		this.millisInFuture = millisInFuture;
		this.interval = interval;
	}

	/** Called every interval with the milliseconds elapsed. */
	public abstract void onTick(long elapsed);

	/** Called when millisInFuture is reached. */
	public abstract void onFinish();
}
