package org.pellarex.spw.extend.xmpp.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The push service (ServiceManager starts and stops it): while it runs, NotificationReceiver turns
 * the SHOW_NOTIFICATION broadcasts of the XMPP connection into notifications. Each start connects
 * and logs in the shared Constants.xmppManager (made here when none exists yet).
 */
public class NotificationService extends Service {

	private final NotificationReceiver notificationReceiver = new NotificationReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(notificationReceiver, new IntentFilter(Constants.ACTION_SHOW_NOTIFICATION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Constants.xmppManager == null)
			Constants.xmppManager = new XmppManager();
		Constants.xmppManager.connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(notificationReceiver);
		if (Constants.xmppManager != null)
			Constants.xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
