/*
 * Asks the server whether the logged-in account's XMPP session is online and reacts to the reply.
 * run() sends a GET with the account, and the isXmppConnceted handler compares the reported device
 * id with this phone's. A match broadcasts status 1 and calls the listener. A different device
 * triggers a logout broadcast and cancels XMPP. A reply other than "YES" broadcasts status 3 and
 * calls the listener.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.XmppConnectUtil;

public class CheckConnThread extends Thread {

	static ExecutorService singleThreadExecutor = Executors
			.newSingleThreadExecutor();
	private static Runnable checkXmppRunnable;
	private static ScheduledExecutorService scheduledThreadPool = Executors
			.newScheduledThreadPool(1);

	private Context context;
	private ServiceManager serviceManager;
	private UserDao userDao;
	private static boolean isReconnected = false;

	public CheckConnThread( Context context ) {
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		startCheckXmppConnetcion(context);
	}

	private void startCheckXmppConnetcion( final Context context ) {

		checkXmppConnection(context);
	}

	private void checkXmppConnection( Context context ) {
		try {
			// isCheack is cleared before the request and set back to true only at the end of the
			// handler, so a run() made while a reply is pending sends nothing.
			if (isCheack) {
				if (App.logonUser == null) {
					App.getInstance().restoreUser();
				}
				if (App.logonUser != null && App.logonUser.account != null
						&& NetStatusUtil.getStatus(context)) {
					isCheack = false;
					RequestParameter requestParameter = new RequestParameter();
					requestParameter
							.setPath(RequestPath.checkXmppConnectionOnline);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("account", App.logonUser.account);
					requestParameter.setMap(map);
					try {
						ResponseResult responseResult = RequestFactory
								.RequestServerGetURL(requestParameter);
						RequestFactory.sendMessage(responseResult,
								isXmppConnceted);
					} catch (Exception e) {
						Logger.e(this.getClass().getSimpleName(),
								e.getMessage());
					}

				}
			}
		} catch (NullPointerException e) {
			Log.v("tag", "checkXmppConnection " + e);
			e.printStackTrace();
		}
	}

	private boolean isCheack = true;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs this CheckConnThread, and that thread must have one.
	 */
	private Handler isXmppConnceted = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			ResponseResult rr = (ResponseResult) msg.getData().getSerializable(
					"responseResult");
			String result = null;
			String deviceId = null;
				// A null result or any parse failure leaves result null, which takes the reconnect
				// branch below.
				if (rr != null) {
					try {
						result = rr.getMsg();
						JSONObject json = rr.getJson();
						Log.v("tag", "xmpp json -->" + json);
						if (json != null && json.has("deviceId")) {
							deviceId = json.getString("deviceId");
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
						deviceId = null;
					}
				}

				if (result != null && result.equals("YES")) {
					TelephonyManager t = (TelephonyManager) context
							.getSystemService(context.TELEPHONY_SERVICE);
					// If either device id is null, no status is sent and the listener is not
					// called; only isCheack is reset.
					if (deviceId != null && t.getDeviceId() != null) {
						// The match ignores case, so "abc123" from the server and "ABC123" from
						// the phone count as the same device.
						if (deviceId.toUpperCase().equals(
								t.getDeviceId().toUpperCase())) {
							sendConnectionStatus(1);
							isReconnected = false;
							mCheck.onConnect();
						} else {
							// Another device holds the session: a logout broadcast is sent and
							// XMPP is cancelled, with no status broadcast or listener call.
							Intent intent = new Intent(
									"android.intent.action.LogoutReceiver");
							intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
							context.sendBroadcast(intent);
							App.getInstance().cancleXmpp();
						}
					}
					
				} else {
					// Any reply other than "YES", including none, sets the static isReconnected
					// flag and reports status 3.
					isReconnected = true;
					Logger.v("tag", "开始重连");
					sendConnectionStatus(3);
					mCheck.onConnect();
				}
			Logger.i(getClass().getSimpleName(), "==================result = "
					+ result);
			isCheack = true;
		}
	};

	/**
	 * Broadcasts the state in the "isConnected" extra and keeps it in App.connected_state. This
	 * class sends 1 for a confirmed connection and 3 for a reconnect.
	 */
	private void sendConnectionStatus( int state ) {
		Intent intent = new Intent("android.intent.action.connectionStatus");
		intent.putExtra("isConnected", state);
		context.sendBroadcast(intent);
		App.connected_state = state;
	}

	/**
	 * Needs App.currentUser with non-null account and password; an empty value in either skips
	 * connecting. After XmppConnectUtil.conn, the existing connection is disconnected and
	 * reconnected before login, and an XMPPException disconnects it again.
	 */
	public void xmppConnect() {
		serviceManager = new ServiceManager(context);
		Logger.i(this.getClass().getSimpleName(),
				"isXmppConnceted---->" + Contents.serviceManager);
		Logger.e("isXmppConnceted", "hi");
		String account = App.currentUser.account;
		String password = App.currentUser.password;
		Logger.d("isXmppConnceted", "account is " + account);
		if (account.length() > 0 && password.length() > 0) {
			XmppConnectUtil.conn(serviceManager, account, MD5.md5(password));
			if (serviceManager != null
					&& serviceManager.getExistenceXmppManager() != null) {
				XMPPConnection con = serviceManager.getExistenceXmppManager()
						.getConnection();
				try {
					con.disconnect();
					con.connect();
				} catch (XMPPException e1) {
					e1.printStackTrace();
					con.disconnect();
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
				serviceManager.login();
			}
		}
	}

	/**
	 * 停止任务
	 */
	public void stopTasks() {
		// Both executors are static, so once shut down here they stay shut for every instance and
		// accept no new tasks.
		if (singleThreadExecutor != null && !singleThreadExecutor.isShutdown()) {
			singleThreadExecutor.shutdown();
		}
		if (scheduledThreadPool != null && !scheduledThreadPool.isShutdown()) {
			scheduledThreadPool.shutdown();
		}
	}

	/**
	 * Must be set before any reply is handled, since the handler calls mCheck.onConnect() without
	 * a null check.
	 */
	public void setCheckConnectionListener( ICheckConnectionListener check ) {
		this.mCheck = check;
	}

	private ICheckConnectionListener mCheck;

	public interface ICheckConnectionListener {
		void onConnect();
	}
}
