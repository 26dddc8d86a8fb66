/*
 * When NetStatusUtil reports the network as available, logs out and stops the shared XMPP
 * ServiceManager. If no shared manager exists, one is created first and published in
 * Contents.serviceManager.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.NetStatusUtil;

public class ShutdownReceiver extends BroadcastReceiver {
	static String TAG="ShutdownReceiver";

	ServiceManager serviceManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i("ShutdownReceiver","启动关闭中...");
		if (NetStatusUtil.getStatus(context)) {
			checkXmppConnect(context);
		}
	}

	/*
	 * 退出并停止XMPP服务
	 */
	private void checkXmppConnect(Context context) {
		// A new manager is created only when both this field and Contents.serviceManager are null;
		// later receivers then share it through Contents.
		if(serviceManager==null){
			Logger.d(TAG, "serviceManager is null");
			if(Contents.serviceManager==null){
				Logger.d(TAG, "Contents.serviceManager is null");
				Contents.serviceManager = new ServiceManager(context);
				Logger.d(TAG, "Contents.serviceManager is new");
			}
			serviceManager = Contents.serviceManager;
			
		}
		serviceManager.logout();
		Logger.d(TAG, "serviceManager is logout");
		serviceManager.stopService();
		Logger.d(TAG, "serviceManager is stop");
	}


}
