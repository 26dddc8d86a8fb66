/*
 * Each broadcast starts a background thread that requests an available server for the logged-on
 * user's account, but only when a shared ServiceManager and a logged-on user exist. The response
 * is handled on the main looper: the address is written to the "server" and "client_preferences"
 * files, and the service is stopped, pointed at the new host, started and logged in again.
 * reConnect sets the static serviceManager and serverData, and setServerInfo reads them later, so
 * reConnect must run first.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;

/***
 * 获取新的服务器信息并重新连接xmpp
 * **/
public class XmppReConnectReceiver extends BroadcastReceiver {
	/**
	 * Both fields are static, so a later broadcast replaces the values that a response from an
	 * earlier request will use.
	 */
	private static ServiceManager serviceManager;
	private static SharedPreferences serverData;

	@Override
	public void onReceive(final Context context, Intent intent) {
		new Thread() {
			@Override
			public void run() {
				Logger.i(
						"XmppReConnectReceiver",
						"need to connect to a new server");
				reConnect(context);
			}
		}.start();

	}

	public static void reConnect(Context context) {
		serverData = context.getSharedPreferences("server",
				Context.MODE_APPEND);
		serviceManager = Contents.serviceManager;
		App app = (App) context
				.getApplicationContext();
		// serverData is assigned before these checks, so it is set even when the method returns
		// without sending a request.
		if (serviceManager == null)
			return;
		if (App.logonUser == null)
			return;
		getServerInfo(App.logonUser.account);

	}

	private static void getServerInfo(String account) {
		// 在后台线程中调用，需绑定主线程的Looper
		getServerInfoHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				ResponseResult result = (ResponseResult) data
						.getSerializable("responseResult");
				// A null result is ignored without logging.
				if (result != null) {
					JSONObject json = result.getJson();
					setServerInfo(json);
				}

			};
		};

		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setHandler(getServerInfoHandler);
		requestParameter.setPath("/gsm/getAvableServer/{account}/over");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		requestParameter.setMap(map);
		RequestFactory.RequestServerGetThread(requestParameter);

	}

	public static Handler getServerInfoHandler;

	private static void setServerInfo(JSONObject json) {
		SharedPreferences.Editor editor;
		try {
			if (json != null) {
				// All JSON reads come before any write, so a missing key leaves the preferences
				// and the running service unchanged.
				String serverIP = json.getString("IP");
				int serverPort = json.getInt("nodePort");
				String serverName = json.getString("nameSpace");
				String serverXmppPort = json.getString("xmppport");
				String serverProtocol = "http";
				editor = serverData.edit();
				editor.putString("SERVER_IP", serverIP);
				editor.putInt("SERVER_Port", serverPort);
				editor.putString("SERVER_NAME", serverName);
				editor.putString("SERVER_XMPPort", serverXmppPort);
				editor.putString("SERVER_PROTOCOL", serverProtocol);
				editor.commit();
				
				// The order is stop, set host, write XMPP_HOST and XMPP_PORT, start, then log in;
				// xmppport must parse as a decimal int before the service is started again.
				serviceManager.stopService();
				serviceManager.setServiceHost(serverIP, serverXmppPort);
				SharedPreferences preferences = App.getContext()
						.getSharedPreferences("client_preferences",
								Context.MODE_PRIVATE);
				editor = preferences.edit();
				editor.putString("XMPP_HOST", serverIP);
				editor.putInt("XMPP_PORT", Integer.parseInt(serverXmppPort));
				editor.commit();
				serviceManager.startService();
				serviceManager.login();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
