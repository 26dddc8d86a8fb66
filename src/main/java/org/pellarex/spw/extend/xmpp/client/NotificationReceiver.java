/*
 * Handles the show-notification broadcast. It drops repeats that arrive within two seconds of the
 * last accepted one. When the intent's API key matches the configured server key, it passes the
 * title, message, URI, sender and packet id to a new Notifier.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.galdara.cg.utils.Logger;

/**
 * A broadcast receiver to handle the broadcasts from other components, to
 * handle the notification id and API key information.
 */
public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);
	/**
	 * Time in milliseconds of the last accepted broadcast; it starts at zero, so the first
	 * broadcast always passes the throttle.
	 */
	private long last;

	/**
	 * Constructor.
	 */
	public NotificationReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d(LOGTAG, "action=" + action);
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {
			// Throttle: with last at 10000, a broadcast at 11500 is dropped because 1500 < 2000,
			// while one at 12100 is accepted and becomes the new last.
			if (System.currentTimeMillis() - last < 2000) {
				return;
			}
			last = System.currentTimeMillis();
			String notificationApiKey = intent
					.getStringExtra(Constants.NOTIFICATION_API_KEY);
			String notificationTitle = intent
					.getStringExtra(Constants.NOTIFICATION_TITLE);
			String notificationMessage = intent
					.getStringExtra(Constants.NOTIFICATION_MESSAGE);
			String notificationUri = intent
					.getStringExtra(Constants.NOTIFICATION_URI);
			String notificationFrom = intent
					.getStringExtra(Constants.NOTIFICATION_FROM);
			String packetId = intent.getStringExtra(Constants.PACKET_ID);
			// A missing key, or a SERVER_API_KEY that is still null, means no notification is
			// shown.
			if (notificationApiKey != null
					&& notificationApiKey.equals(Constants.SERVER_API_KEY)) {
				Notifier notifier = new Notifier(context);
				notifier.notify(notificationTitle, notificationMessage,
						notificationUri, notificationFrom, packetId);
			}
		}
	}
}
