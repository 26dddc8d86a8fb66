package org.galdara.cg.modules.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.galdara.cg.utils.Contents;

/**
 * Starts the download of an app update: hands "apk_url" and "version" to UpdateReceiver
 * (Contents.ACTION_UPDATE with "location" and "version"), which downloads the apk with its progress
 * notification, checks it and broadcasts downloadSuccessReceiver for MainActivity to install it.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Intent update = new Intent(Contents.ACTION_UPDATE);
			update.setPackage(getPackageName());
			update.putExtra("location", intent.getStringExtra("apk_url"));
			update.putExtra("version", intent.getStringExtra("version"));
			sendBroadcast(update);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
