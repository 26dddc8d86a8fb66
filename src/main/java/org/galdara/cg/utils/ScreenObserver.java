/*
 * Forwards the system's screen-on and screen-off broadcasts to a ScreenStateListener.
 * requestScreenStateUpdate stores the listener and then registers the receiver for both actions;
 * stopScreenStateUpdate unregisters it, so the two calls must be paired.
 */
package org.galdara.cg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen is switched on or off.
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context context;
	private ScreenStateListener listener;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// The listener is stored before registration, so it is already in place when the
				// first broadcast arrives.
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				listener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		this.listener = listener;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Must follow requestScreenStateUpdate, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	public void stopScreenStateUpdate() {
		context.unregisterReceiver(receiver);
	}
}
