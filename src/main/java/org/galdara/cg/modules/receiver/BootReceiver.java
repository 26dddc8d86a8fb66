/*
 * Reacts to a broadcast by checking the network on a new thread. When connected it starts
 * GPSService, and also the auto-login service if the shared XMPP manager is absent or not
 * authenticated; with no network it only logs.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pelrelio.demo.GPSService;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.NetStatusUtil;

public class BootReceiver extends BroadcastReceiver {

	private String TAG = "GPSSER";

	@Override
	public void onReceive(final Context context, Intent intent) {

		// The network check and the service starts run off the thread that calls onReceive.
		new Thread() {
			@Override
			public void run() {
				Logger.i(TAG, "============================== start ================= ");
				boolean flag = NetStatusUtil.getStatus(context);
				if (flag) {

					Intent serviceIntent = new Intent(context, GPSService.class);
					context.startService(serviceIntent);

					/**
					 * ------------------ xmpp 登陆-------------------start
					 */
					if (Constants.xmppManager == null || !Constants.xmppManager.isAuthenticated()) {
						Logger.i(TAG, "boot--->" + Contents.serviceManager);
						Logger.i(TAG, "serviceStatus--->" + Contents.serviceStatus);
						Logger.e(TAG, "BootReceiver");
						// Setting serviceStatus to 1 lets ConnectionReceiver build a new
						// ServiceManager on its next connected broadcast.
						Contents.serviceStatus = 1;
						Intent autoLoginService = new Intent("org.galdara.cg.modules.service.AutoLoginService");
						autoLoginService.setPackage(context.getPackageName());
						context.startService(autoLoginService);
					}

				} else {
					Logger.i(getClass().getSimpleName(), "BootReceiver---> 没有网络");
				}
			}
		}.start();
	}
}
