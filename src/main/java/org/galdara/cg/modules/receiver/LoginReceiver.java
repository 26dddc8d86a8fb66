/*
 * Handles the auto-login result: on success it starts the communication manager service, stops the
 * auto-login service and sets App.isOpenPhone; on failure it only logs. It also listens to a
 * logon-user-info thread and stops the auto-login service when that thread reports success.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.galdara.cg.App;
import org.galdara.cg.http.thread.GetLogonUserInfoThread;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.utils.Logger;

public class LoginReceiver extends BroadcastReceiver implements GetLogonUserInfoThread.LogonListener {

	private Context context;

	@Override
	public void onReceive(Context _context, Intent _intent) {
		this.context = _context;
		// A missing success extra counts as failure.
		boolean b = _intent.getBooleanExtra("success", false);
		if (b) {
			Logger.i(getClass().getSimpleName(), "自动登录--登录成功");
			
			/**--------- 打开通信管理服务 --------*/
			Intent gPSService = new Intent(context, CommunicationManagerService.class);
			context.startService(gPSService);
			
			/**--------- 关闭自动登录service --------*/
			Intent autoLoginService = new Intent("org.galdara.cg.modules.service.AutoLoginService");
			autoLoginService.setPackage(context.getPackageName());
			context.stopService(autoLoginService);
				
			App.isOpenPhone = true;
		} else {
			Logger.i(getClass().getSimpleName(), "自动登录--登录失败");
		}
	}

	/**
	 * Uses the context saved by the last onReceive and the current user's account, so both must
	 * already be set; this object gets the thread's callbacks.
	 */
	public void preSuccess() {
		GetLogonUserInfoThread getLonLogonUserInfoThread = new GetLogonUserInfoThread(context, App.currentUser.account );
		getLonLogonUserInfoThread.setL(this);
		getLonLogonUserInfoThread.start();
	}

	@Override
	public void doAfterSuccess() {
		
		
		/**--------- 关闭自动登录service --------*/
		Intent autoLoginService = new Intent("org.galdara.cg.modules.service.AutoLoginService");
		autoLoginService.setPackage(context.getPackageName());
		context.stopService(autoLoginService);
	}

	@Override
	public void showToast() {
	}
}
