/*
 * Logs the current account out when its broadcast arrives. If a shared ServiceManager exists, it
 * clears App.logonUser, logs out and stops the XMPP service. It then broadcasts connection status
 * 3, stops CommunicationManagerService with the logout flag set and sends the received intent
 * again as the BackHome action.
 */
package org.galdara.cg.modules.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.galdara.cg.App;
import org.galdara.cg.modules.home.alarm.controller.XmppController;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;

/**取消当前账号绑定广播接收器*/
public class LogoutReceiver extends BroadcastReceiver {
	private Context pContext;
	public interface LogoutListener{
		public void doAfter();
	}
	
	public void setContext(Context context) {
		Log.v("tag", "LogoutReceiver  "+context);
		this.pContext = context;
	}
	
	
	LogoutListener listener ;
	public void setListener(LogoutListener listener) {
		this.listener = listener;
	}
	private XmppController controller;
	static Dialog aDialog ;
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// The received intent is sent again as the BackHome broadcast at the end, so this flag and
		// any extras it carried go out with it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(controller == null){
			controller = new XmppController();
		}
		// 退出－－－－－－－退出登录
		Logger.i(getClass().getSimpleName(),"LogoutReceiver.onReceive");
		if (Contents.serviceManager != null) {
			App.logonUser = null;
			if (Contents.serviceManager != null) {
				Contents.serviceManager.logout();
				Contents.serviceManager.stopService();
			}
			App.LOGIN_SOUND_POOL = false;
		}

		XmppController.sendConnectionStatus(3, context);
		
		Intent service = new Intent(context, CommunicationManagerService.class);
		service.putExtra("isLogout", true);
		// The static flag is set before stopService, so it already reads true while the service
		// shuts down.
		CommunicationManagerService.isLogout = true;
		context.stopService(service);
		
		intent.setAction("android.intent.action.BackHome");
		context.sendBroadcast(intent);
	}
	
}
