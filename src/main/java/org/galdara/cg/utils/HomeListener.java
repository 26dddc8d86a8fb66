/*
 * Registers a broadcast receiver for ACTION_CLOSE_SYSTEM_DIALOGS and turns the dialog-close reason
 * into listener calls: "homekey" calls onHomePressed and "recentapps" calls onHomeLongPressed.
 * startWatch must come before stopWatch, since Android throws IllegalArgumentException when
 * unregistering a receiver that is not registered.
 */
package org.galdara.cg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the Home key, which the system announces by closing its dialogs with the
 * reason "homekey" (long press: "recentapps").
 */
public class HomeListener {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private OnHomePressedListener listener;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts that arrive before a listener is set, or that carry no reason, are
			// dropped. Any other reason is ignored.
			if (listener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				listener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				listener.onHomeLongPressed();
			}
		}
	};

	public HomeListener(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		context.unregisterReceiver(receiver);
	}
}
