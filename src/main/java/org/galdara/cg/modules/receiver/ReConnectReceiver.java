/*
 * Checks whether the shared XMPP manager in Constants has a live connection and reconnects if it
 * does not. If it is connected, a connected status is broadcast and nothing else happens;
 * otherwise a CheckConnThread is started, and its listener calls connectXMPP. connectXMPP picks or
 * creates a ServiceManager, publishes it in Contents.serviceManager and asks the server over HTTP
 * for an available server. The handler stores that server's address in the "server" and
 * "client_preferences" files, points the service manager at it and connects the current user. The
 * context and serviceManager fields carry state from onReceive into these later callbacks.
 */
package org.galdara.cg.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.pellarex.spw.extend.xmpp.client.XmppManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.thread.CheckConnThread;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.XmppConnectUtil;

/**
 * 检查XMPP连接，未连接时重新获取服务器信息并连接
 * */
public class ReConnectReceiver extends BroadcastReceiver {
	public String TAG = "ReConnectReceiver";
	/**
	 * Set at the start of every onReceive so the listener and handler, which run after onReceive
	 * returns, can reach it.
	 */
	private Context context;
	XmppManager xmppManager;
	/**
	 * Assigned in connectXMPP before getServerInfo is called; setServerInfo relies on it being set
	 * by the time the response arrives.
	 */
	private ServiceManager serviceManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.v("tag", "---ReConnectReceiver---");
		// Only a non-null manager whose connection exists and reports connected skips the check;
		// every other case starts a CheckConnThread.
		if(Constants.xmppManager!=null){
			xmppManager = Constants.xmppManager;
			if(xmppManager.getConnection()!=null && xmppManager.getConnection().isConnected()){
				// Status 1 is both broadcast and stored in App.connected_state.
				sendConnectionStatus(1);
				Log.v(TAG, "xmpp已经连接");
				return;
			}else{
				CheckConnThread cct = new CheckConnThread(context);
				cct.setCheckConnectionListener(listener);
				cct.start();
			}
			
		}else if(Constants.xmppManager==null){
			CheckConnThread cct = new CheckConnThread(context);
			cct.setCheckConnectionListener(listener);
			cct.start();

		}
	}

	// 监听网络状态
	private CheckConnThread.ICheckConnectionListener listener = new CheckConnThread.ICheckConnectionListener() {
		@Override
		public void onConnect() {
			Log.v(TAG, "xmpp没连接");
			if(Constants.xmppManager==null){
				connectXMPP(context);
			}else if(Constants.xmppManager.getConnection() ==null ){
				Log.v(TAG, "xmpp没连接 getConnection is null ");
				connectXMPP(context);
			}else if(Constants.xmppManager.getConnection() !=null ){
				connectXMPP(context);	
			}
		}

	};

	// 发送网络连接状态
	private void sendConnectionStatus(int isConnected) {
		// Other components receive the action "android.intent.action.connectionStatus" with the
		// int extra "isConnected".
		Intent intentConnectionStatus = new Intent();
		intentConnectionStatus
				.setAction("android.intent.action.connectionStatus");
		intentConnectionStatus.putExtra("isConnected", isConnected);
		context.sendBroadcast(intentConnectionStatus);
		App.connected_state = isConnected;
	}

	private void getServerInfo() {
		// The map entry keyed "account" matches the {account} placeholder in the path; here its
		// value is a constant string.
		RequestParameter requestParameter = new RequestParameter();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", "123");
		requestParameter.setMap(map);
		requestParameter.setHandler(getServerInfoHandler);
		requestParameter.setPath("/gsm/getAvableServer/{account}/over");
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this receiver, so
	 * handleMessage runs there.
	 */
	private Handler getServerInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			ResponseResult result = (ResponseResult) data
					.getSerializable("responseResult");
			// A null result is only logged; no retry is made.
			if (result == null) {
				Logger.e(
						"服务器连接失败",
						System.currentTimeMillis()
								+ "");
			} else {
				Logger.e(
						"服务器连接成功",
						System.currentTimeMillis()
								+ "");
				JSONObject json = result.getJson();
				setServerInfo(json);
			}

		};
	};

	private void setServerInfo(JSONObject json) {
		try {
			// All JSON reads come before any write, so a missing key throws JSONException and
			// leaves both preference files unchanged.
			if(json!=null){
				SharedPreferences serverData = App.getContext()
						.getSharedPreferences("server", Context.MODE_APPEND);
				String serverIP = json.getString("IP");
				String serverIPs = json.getString("serverIps");
				int serverPort = json.getInt("nodePort");
				String serverName = json.getString("nameSpace");
				String serverXmppPort = json.getString("xmppport");
				String serverProtocol = "http";
				SharedPreferences.Editor editor = serverData.edit();
				editor.putString("SERVER_IP2", serverIPs);
				editor.putInt("SERVER_Port", serverPort);
				editor.putString("SERVER_NAME", serverName);
				editor.putString("SERVER_XMPPort", serverXmppPort);
				editor.putString("SERVER_PROTOCOL", serverProtocol);
				editor.putString("SERVER_IP", serverIP);
				editor.commit();
				SharedPreferences preferences = App.getContext()
						.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
				editor = preferences.edit();
				editor.putString("XMPP_HOST", serverIP);
				// SERVER_XMPPort keeps the raw string, while XMPP_PORT stores it parsed, so
				// xmppport must be a decimal integer string.
				editor.putInt("XMPP_PORT", Integer.parseInt(serverXmppPort));
				editor.commit();
				
				// 多个地址以";"分隔时取第一个
				String serverIPss="";
				// For "a;b" the split gives two parts and "a" is used; a value without ";" gives
				// one part and is used whole. XMPP_HOST above comes from the separate IP key, so
				// it can differ from this host.
				String ips[]=serverIPs.split(";");
				if(ips.length>1){
					serverIPss=ips[0];
				}else{
					serverIPss=serverIPs;
				}
				serviceManager.setServiceHost(serverIPss, serverXmppPort);
				Log.v("tag", "serverIPs is "+serverIPss+",== serverXmppPort is "+serverXmppPort);
				// Connects only when a current user exists, passing the MD5 hash of the password.
				if(App.currentUser!=null)
					XmppConnectUtil.conn(serviceManager, App.currentUser.account, MD5.md5(App.currentUser.password));
				// Reset to 0 once the info is applied; connectXMPP builds a new ServiceManager
				// only while this is 1.
				Contents.serviceStatus = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/***
	 * 连接xmpp
	 * 
	 * @param context
	 * **/
	private void connectXMPP(Context context) {
		// xmpp连接
		if (Contents.serviceManager != null) {
			// An existing shared manager is reused, and server info is requested without checking
			// the current user.
			serviceManager = Contents.serviceManager;
			getServerInfo();
		} else {
			// With no shared manager, nothing happens unless serviceStatus is 1.
			if (Contents.serviceStatus == 1) {
				serviceManager = new ServiceManager(context);
				if (App.currentUser == null 
						|| !StringUtil.isNotBlank(App.currentUser.account)
						|| !StringUtil.isNotBlank(App.currentUser.password)) {
					// If no user can be restored, the method returns, and the new manager is never
					// published to Contents.
					App.getInstance().restoreUser();
					if(App.currentUser==null)
						return;
					// A restored user only needs a non-null account and password here, not the
					// non-blank values checked above.
					if (App.currentUser.account != null && App.currentUser.password != null) {
						Contents.serviceManager = serviceManager;
						getServerInfo();
					}else{
						Log.v(TAG, "暂无已登录的用户");
					}
					
				}else{
					Contents.serviceManager = serviceManager;
					getServerInfo();
				}
				
			}
		}
	}
}
