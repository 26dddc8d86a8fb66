/*
 * Logs the client into an XMPP server and out again. loginXmpp reuses or creates a ServiceManager,
 * keeps it in the shared Contents holder, and then asks the server over HTTP for an available
 * address. The reply reaches getServerInfoHandler, which passes the JSON to setServerInfo. That
 * method saves the host and port in preferences, points the manager at the first listed IP and
 * connects with the current user's account and MD5-hashed password. logout stops the shared
 * manager and the communication service, clears the logon preferences and open activities, and
 * broadcasts the new connection status.
 */
package org.galdara.cg.modules.home.alarm.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.ScreenManager;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.XmppConnectUtil;

/**
 * 加载xmpp连接,提供登录,注销功能
 */
public class XmppController {
	/**
	 * Assigned in loginXmpp before the server request is sent; setServerInfo uses it when the
	 * reply arrives, so getServerInfo must only run after it is set.
	 */
	private ServiceManager serviceManager;

	public XmppController() {
	}

	/**
	 * 服务器连接
	 */
	private Handler getServerInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ResponseResult responseResult = (ResponseResult) msg.getData()
					.getSerializable("responseResult");
			// A null result counts as a failed request and is only logged; nothing is retried
			// here.
			if (responseResult == null) {
				Logger.e("服务器连接失败",
						new StringBuilder().append(System.currentTimeMillis())
								.toString());
			} else {
				Logger.e("服务器连接成功",
						new StringBuilder().append(System.currentTimeMillis())
								.toString());
				JSONObject json = responseResult.getJson();
				setServerInfo(json);
			}
		}
	};

	/**
	 * 设置当前的服务器信息
	 * 
	 * @param json
	 */
	private void setServerInfo(JSONObject json) {
		if (json != null) {
			try {
				SharedPreferences serverData = App.getContext()
						.getSharedPreferences("server",
								Context.MODE_APPEND);
				// All keys are read before any preference is written, so a missing key throws
				// JSONException and nothing is saved.
				String serverIP = json.getString("IP");
				String serverIP2 = json.getString("serverIps");
				int serverPort = json.getInt("nodePort");
				String serverName = json.getString("nameSpace");
				String serverXmppPort = json.getString("xmppport");
				String serverProtocol = "http";

				// 也可以存本地
				SharedPreferences.Editor editor = serverData.edit();
				editor.putString("SERVER_IP2", serverIP2);
				editor.putInt("SERVER_Port", serverPort);
				editor.putString("SERVER_NAME", serverName);
				editor.putString("SERVER_XMPPort", serverXmppPort);
				editor.putString("SERVER_PROTOCOL", serverProtocol);
				editor.putString("SERVER_IP", serverIP);
				editor.commit();

				SharedPreferences sharedPrefs = App.getContext()
						.getSharedPreferences("client_preferences",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editorxmpp = sharedPrefs.edit();
				editorxmpp.putString("XMPP_HOST", serverIP);
				// The XMPP port arrives as a string but is stored here as an int.
				editorxmpp.putInt("XMPP_PORT", Integer.parseInt(serverXmppPort));
				editorxmpp.commit();
				// 多个服务器地址时取第一个
				String[] ips = serverIP2.split(";");
				String serverIPs = serverIP2;
				if (ips.length > 1) {
					serverIPs = ips[0];
				}
				serviceManager.setServiceHost(serverIPs, serverXmppPort);
				Log.v("tag", "serverIPs is " + serverIPs + ",== serverXmppPort is " + serverXmppPort);
				// If restoreUser leaves currentUser null, no connection is attempted.
				if (App.currentUser == null) {
					App.getInstance().restoreUser();
				}
				if (App.currentUser != null) {
					XmppConnectUtil.conn(serviceManager,
							App.currentUser.account,
							MD5.md5(App.currentUser.password));
					// Resets the status; loginXmpp only builds a new manager when this value is 1.
					Contents.serviceStatus = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注销
	 */
	public static void logout(Context context) {
		// The XMPP session is logged out and its service stopped only when a shared manager
		// exists.
		if (Contents.serviceManager != null) {
			App.logonUser = null;
			if (Contents.serviceManager != null) {
				Contents.serviceManager.logout();
				Contents.serviceManager.stopService();
			}
		}
		App.getInstance().clean();
		// 当前用户无论有没有连接上服务器, 或者注销登陆都应该取消设置当前执行了登录操作,以便重新登录
		// 设置当前已经执行了注销操作
		SharedPreferences preferences = context.getSharedPreferences("logon",
				Context.MODE_APPEND);
		// Clears the logged-in flag and the stored account so the next start needs a fresh login.
		preferences.edit()
				.putBoolean(Constants.Account, false)
				.putString("current_logon_account",
						null).commit();

		Intent communicationService = new Intent(context,
				CommunicationManagerService.class);
		// 该变量可以到 CommunicationManagerService 中断定有没有点击过退出按钮
		communicationService.putExtra("isLogout", true);
		// The static flag is set as well as the extra, so the service can read it without the
		// intent.
		CommunicationManagerService.isLogout = true;
		context.stopService(communicationService);

		ScreenManager screenManager = ScreenManager.getScreenManager();
		screenManager.popAllActivities();
		App.getInstance().cancleXmpp();
		App.getInstance().cancleLogoned();
		App.logonUser = null;
		Constants.Account = null;
		// Sends 1 as the status value, which sendConnectionStatus also stores in
		// App.connected_state.
		sendConnectionStatus(1, context);
	}

	/**
	 * 发送广播,通知连接状态
	 */
	public static void sendConnectionStatus(int isConnected, Context context) {
		Intent i = new Intent("android.intent.action.connectionStatus");
		i.putExtra("isConnected", isConnected);
		context.sendBroadcast(i);

		// Keeps the app-wide state equal to the last value broadcast.
		App.connected_state = isConnected;
	}

	/**
	 * 获取当前可用的服务器IP
	 */
	private void getServerInfo() {
		RequestParameter requestParameter = new RequestParameter();
		HashMap<String, Object> jo = new HashMap<String, Object>();
		// The map key matches the {account} segment of the request path and is given a fixed
		// value.
		jo.put("account", "123");
		requestParameter.setMap(jo);
		requestParameter.setHandler(getServerInfoHandler);
		requestParameter.setPath("/gsm/getAvableServer/{account}/over");
		// The result is delivered to getServerInfoHandler, which continues the login in
		// setServerInfo.
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	/**
	 * xmpp登录
	 * 
	 * @param context
	 */
	public void loginXmpp(Context context) {
		// An existing shared manager is reused. Otherwise a new one is built only when
		// serviceStatus is 1, and any other status does nothing.
		if (Contents.serviceManager != null) {
			serviceManager = Contents.serviceManager;
			getServerInfo();
		} else if (Contents.serviceStatus == 1) {
			serviceManager = new ServiceManager(context);
			// 执行登录
			if (App.currentUser == null
					|| !StringUtil.isNotBlank(App.currentUser.account)
					|| !StringUtil.isNotBlank(App.currentUser.password)) {
				// Reloads the saved user; the server request is sent only if both the account and
				// the password are then present.
				App.getInstance().loadLogonUser();
				if (App.currentUser.account == null
						|| App.currentUser.password == null) {
					Log.v("tag", "暂无已登录的用户");
				} else {
					Contents.serviceManager = serviceManager;
					getServerInfo();
				}
			} else {
				Contents.serviceManager = serviceManager;
				getServerInfo();
			}
		}
	}
}
