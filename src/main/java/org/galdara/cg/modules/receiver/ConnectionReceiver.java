/*
 * Handles network changes. On connect it broadcasts status 1, starts sending a queue of pending
 * HTTP requests one per second and sets up the shared XMPP ServiceManager; on loss it broadcasts
 * status 3 and stops the sending. The queue comes from whoever builds the receiver.
 * sendConnectionStatus and stopRequest use the context saved in onReceive, so onReceive must run
 * first.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Queue;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.pellarex.spw.extend.xmpp.client.XmppManager;
import org.jivesoftware.smack.XMPPConnection;
import org.galdara.cg.App;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.XmppConnectUtil;

public class ConnectionReceiver extends BroadcastReceiver {

	private String TAG = "ConnectionReceiver";
	private Handler handler = new Handler();
	private Context context;
	/**
	 * Static and built only once, so the instance that first creates it fixes the queue and
	 * handler it uses for all later instances.
	 */
	private static Runnable runnable;
	private ServiceManager serviceManager;
	private Queue<RequestParameter> httpQueue;

	public ConnectionReceiver(Queue<RequestParameter> queue) {
		this.httpQueue = queue;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Logger.e(TAG, "网络状态改变");
		if (NetStatusUtil.getStatus(context)) {
			sendConnectionStatus(1);
			/** httpclient 判断队列 */
			startRequest();
			initServiceManager(context);
		} else {
			sendConnectionStatus(3);
			/** httpclient 判断队列 */
			stopRequest();
		}
	}

	/**
	 * 广播网络状态
	 * 
	 * @param status
	 */
	private void sendConnectionStatus(int status) {
		Intent intent = new Intent("android.intent.action.connectionStatus");
		intent.putExtra("isConnected", status);
		context.sendBroadcast(intent);
	}

	private void checkXmppConnect(Context context) {

		if (serviceManager == null) {
			Logger.d("checkXmppConnect", "serviceManager is null");
			if (Contents.serviceManager == null) {
				Logger.d("checkXmppConnect", "Contents.serviceManager is null");
				Contents.serviceManager = new ServiceManager(context);
				Logger.d("checkXmppConnect", "Contents.serviceManager is new");
			}
			serviceManager = Contents.serviceManager;
		}

		XmppManager xmppManager = serviceManager.getExistenceXmppManager();
		if (xmppManager == null) {
			Logger.d("checkXmppConnect", "xmppManager is null");
		} else {
			XMPPConnection connection = xmppManager.getConnection();
			if (connection != null) {
				Logger.d("checkXmppConnect", "connection   isConnected " + connection.isConnected());
				Logger.d("checkXmppConnect", "connection   isAuthenticated " + connection.isAuthenticated());
			}

		}

		boolean isNeedReLogin = false;

		if (isNeedReLogin && xmppManager != null) {
			XmppConnectUtil.conn(serviceManager, App.currentUser.account, MD5.md5(App.currentUser.password));
		}

	}

	/**
	 * 任务每 1 秒执行一次
	 */
	public void startRequest() {

		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					Logger.i(TAG, "httpQueue " + httpQueue.size());
					long temp = System.currentTimeMillis();
					Logger.i(TAG, "service is running " + temp);
					// Each tick takes one request, sends it only if it has a handler and runs
					// again one second later; three queued requests go out at about 1, 2 and 3
					// seconds, and the tick at 4 seconds finds the queue empty and calls
					// stopRequest.
					if (!httpQueue.isEmpty()) {

						RequestParameter parameter = httpQueue.poll();
						if (parameter.getHandler() != null) {
							RequestFactory.RequestServer(parameter);
							Logger.i(TAG, "service timerTask handler" + parameter);
						} else {
							Logger.w(TAG, "service timerTask no *handler");
						}
						handler.postDelayed(this, 1 * 1000);
					} else {
						stopRequest();
					}
				}
			};
		}
		// Removing any pending post first stops repeated connect broadcasts from scheduling the
		// task twice.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1 * 1000);
		Logger.i(TAG, "service timer start");
	}

	public void stopRequest() {
		handler.removeCallbacks(runnable);
		Logger.i(TAG, "service Timer stop");

		/**---------------重启 服务 ---------------*/
		if (NetStatusUtil.getStatus(context)) {
			Logger.i(TAG, "service shutdownning ======= 重启 服务 ====");
			Contents.serviceStatus = 1;
			Intent autoLoginService = new Intent("org.galdara.cg.modules.service.AutoLoginService");
			autoLoginService.setPackage(context.getPackageName());
			context.startService(autoLoginService);
		}
	}

	private void initServiceManager(Context context2) {
		// Reuses the shared manager if there is one; otherwise it builds one only while
		// serviceStatus is 1, as BootReceiver or stopRequest set it.
		if (Contents.serviceManager != null) {

			serviceManager = Contents.serviceManager;

		} else {
			if (Contents.serviceStatus == 1) {
				Logger.d("doso", "Contents.serviceStatus is 1");
				// 初始化
				serviceManager = new ServiceManager(context2);
				Logger.i(getClass().getSimpleName(), "commmm---->" + Contents.serviceManager);

				Logger.e("bootreceiver", "hi");
				if (App.currentUser != null) {
					if (StringUtil.isNotBlank(App.currentUser.account) && StringUtil.isNotBlank(App.currentUser.password)) {
						// The manager is published and connected with the MD5 of the password only
						// when both credentials are non-blank; serviceStatus then falls to 0 so
						// later broadcasts reuse it, while blank credentials leave the status at
						// 1.
						Contents.serviceManager = serviceManager;
						XmppConnectUtil.conn(serviceManager, App.currentUser.account, MD5.md5(App.currentUser.password));
						Contents.serviceStatus = 0;
					}
				}

				Logger.i(getClass().getSimpleName(), " i'm on phone start!");

				Logger.e("bootreceiver", "hi---over");

			}
		}
	}

}
