/*
 * Loads the stored default user at startup and is meant to sign that user into the XMPP service
 * when the communication service is not already running. On creation it stops itself if
 * CommunicationManagerService is found running; otherwise it sets up the ServiceManager shared
 * through Contents and copies the default user into App.currentUser. In both cases it registers a
 * LoginReceiver, which onDestroy unregisters. On destruction, if the communication service is not
 * running, a background thread checks the network and the static XMPP manager and may start this
 * service again. xmppLogin and checkLogoned read logonUser, so they depend on tranceToLogin having
 * loaded it first.
 */
package org.galdara.cg.modules.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.pellarex.spw.extend.xmpp.client.XmppManager;
import org.pellarex.spw.extend.xmpp.client.impl.DefaultMessageAnalysis;
import org.jivesoftware.smack.XMPPConnection;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.db.entity.LogonUser;
import org.galdara.cg.modules.receiver.LoginReceiver;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.ScreenManager;
import org.galdara.cg.utils.StringUtil;

/**
 * 开机自启动，然后自动登录服务
 */
public class AutoLoginService extends Service {

	private LogonUserDao logonUserDao;
	private LoginReceiver loginReceiver;
	private LogonUser logonUser=null;
	ServiceManager  serviceManager;
	ScreenManager screenManager;

	@Override
	public void onCreate() {
		super.onCreate();
		Context context=getApplicationContext();
		// isWorked looks for the communication service's class name among the running services; if
		// it is found, this service asks to stop and skips loading the user.
		boolean isA	=CommunicationManagerService.isWorked(getBaseContext());
		if(isA==true){
			stopSelf();
		}else{
			init();
		}
		// Registered whether or not stopSelf was called, so that onDestroy always has a receiver
		// to unregister.
		setRecevier();
	}

	/**
	 * 注册登录广播接收器
	 */
	private void setRecevier() {
		loginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.LoginReceiver");
		registerReceiver(loginReceiver, filter);
	}

	/**
	 * 注销登录广播接收器
	 */
	private void stopReveover() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}

	/**
	 *
	 *  mq 登录之前加载 缓存的 上次登录的用户信息
	 */
	private void init() {
		// The first caller creates the ServiceManager and publishes it in Contents; later callers
		// reuse that one instance, as xmppLogin does.
		if(Contents.serviceManager==null){
			serviceManager=new ServiceManager(this);
			Contents.serviceManager=serviceManager;
		}else{
			serviceManager=Contents.serviceManager;
		}
		getSharedPreferences("server",Context.MODE_APPEND);
		logonUserDao=new LogonUserDao(getBaseContext());
		tranceToLogin(this);
	
	}

	/**
	 * 触发登陆事件
	 */
	private void tranceToLogin(Context context) {
		Logger.i(getClass().getSimpleName(),"开机自动登录-----tranceToLogin");
		// When the DAO returns no default user, the method ends without changing App.currentUser.
		logonUser = logonUserDao.getDefaultUser();
		if (logonUser != null) {
			App.currentUser = logonUser;
			// time is fixed at 0, so the branch below is always taken once a user exists.
			long time=0;
			Logger.i(getClass().getSimpleName(),"开机自启动Time="+time);
			if(time==0){//是否登录过
				if(logonUser!=null){
					Logger.i(getClass().getSimpleName(),"自动登录-用户名:"+logonUser.account);
				}
				// The network check runs only when both account and password are non-blank; with a
				// network present, the only effect is a log line.
				if (logonUser != null && StringUtil.isNotBlank(logonUser.account)&& StringUtil.isNotBlank(logonUser.password)) {
					if (NetStatusUtil.getStatus(context)) {// 有网络
						Logger.i(getClass().getSimpleName(),"开机自动登录--网络正常开始自动登录");
					}
				}
			}
		} 
	}

	/**
	 * mq 登录 
	 * 
	 * @param context
	 * @return 总是返回 true
	 */
	private boolean xmppLogin(Context context) {
		Logger.i(getClass().getSimpleName(),"开机自动登录--xmppLogin");
		if(Contents.serviceManager==null){
			serviceManager=new ServiceManager(context);
			Contents.serviceManager=serviceManager;
		}else{
			serviceManager=Contents.serviceManager;
		}
		// logonUser must already have been loaded by tranceToLogin, or this dereference throws.
		serviceManager.setAccount(logonUser.account);
		// The password is handed over as its MD5 hash, not in plain text.
		serviceManager.setPassword(MD5.md5(logonUser.password));
		serviceManager.setNotificationIcon(R.drawable.mq);
		serviceManager.setSendBroadcaseAction("android.intent.action.InfoReceiver");
		serviceManager.setSendBroadcasePackage("org.galdara.cg");
		serviceManager.setAnalysis(new DefaultMessageAnalysis());
		serviceManager.startService();
		// Login is requested only if startService has left a static XMPP manager in Constants.
		if(Constants.xmppManager!=null){
			serviceManager.login();
		}
		return true;
	}

	/**
	 * 检查登陆情况
	 * @return false没有登录或网络断开 true登录了并且正常连接
	 */
	@SuppressWarnings("static-access")
	private boolean checkLogoned() {
		// Returns true only when the shared manager, a user with credentials and a connected,
		// authenticated connection all exist; any missing link gives false.
		if (Contents.serviceManager != null && logonUser != null && StringUtil.isNotBlank(logonUser.account)&& StringUtil.isNotBlank(logonUser.password)) {
			XmppManager xmppManager=Contents.serviceManager.getExistenceXmppManager();
			if(xmppManager!=null){
				XMPPConnection connection=xmppManager.getConnection();
				//有登录信息
				if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before any restart, so a restarted instance registers its
		// own.
		stopReveover();
		//开机自启动登陆后。发现xmpp未登录，则重新启动本服务
		if(!CommunicationManagerService.isWorked(getBaseContext())){
			// The network check and restart run on a separate thread instead of inside onDestroy.
			new Thread(){
				public void run() {
					boolean isOnline = NetStatusUtil.getStatus(getBaseContext());
					if (isOnline) {// 有网络
						
						//检查xmpp
						if(Constants.xmppManager==null || !Constants.xmppManager.isAuthenticated()){
							// The service restarts only when there is no XMPP manager or it is not
							// authenticated.
							Contents.serviceStatus=1;
							Intent intent = new Intent("org.galdara.cg.modules.service.AutoLoginService");
							// Setting the package limits the action intent to this app.
							intent.setPackage(getPackageName());
							getBaseContext().startService(intent);
						}
					}else{
						Logger.i(getClass().getSimpleName(),"BootReceiver--->"+" 没有网络");
					}
				};
			}.start();
		}
	}
}
