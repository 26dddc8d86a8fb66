/*
 * Connectivity checks built on ConnectivityManager, plus a lookup of which SMS center number to
 * use when there is no network. The Wi-Fi and mobile checks share one helper that reads the state
 * of a given network type. getStatus combines a Wi-Fi check with the subtype of the active mobile
 * network and rejects the GPRS, EDGE and CDMA subtypes.
 */
package org.galdara.cg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetStatusUtil {
	private static final String TAG = "NetStatusUtil";
	
	//移动无网络发送短信地址
	public static final String NO_NETWORK_SEND_MESSAGE_CENTER_NUM_MOB = "10690000000001";
	
	//电信无网络发送短信地址
	public static final String NO_NETWORK_SEND_MESSAGE_CENTER_NUM_TELECOM = "10690000000002";
	
	//联通无网络发送短信地址
	public static final String NO_NETWORK_SEND_MESSAGE_CENTER_NUM_UNICOM = "10690000000003";
	

	/**
	 * Wifi 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getWifiStatus(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 3g 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean get3GStatus(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	/** Whether the network of this type is connected; false on a device that has none of that type. */
	private static boolean isConnected(Context context, int type) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getNetworkInfo(type);
		if (info == null) {
			return false;
		}
		NetworkInfo.State state = info.getState(); // 获取网络的连接情况
		return state.equals(NetworkInfo.State.CONNECTED);
	}

	
	/**
	 * 获取网络不通时发送短信的中心号码
	 * @param mContext
	 * @return
	 */
	public static String getHelpCenterNum(Context mContext) {
		String ProvidersName = null;  
		
		//读取运营商通信服务信息
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the subscriber id needs the phone-state permission. A null id, for example with
		// no SIM, yields the string "unkwon" rather than null.
		String IMSI = telephonyManager.getSubscriberId();
		if(IMSI==null){
			ProvidersName="unkwon";
		}else{
			if (IMSI.startsWith("46000")||IMSI.startsWith("46002")||IMSI.startsWith("46007")) {//移动电话
				ProvidersName = NO_NETWORK_SEND_MESSAGE_CENTER_NUM_MOB;
			} else if(IMSI.startsWith("46001")||IMSI.startsWith("46006")) {//联通电话
				ProvidersName = NO_NETWORK_SEND_MESSAGE_CENTER_NUM_UNICOM;
			}else if(IMSI.startsWith("46003")||IMSI.startsWith("46005")){//电信电话
				ProvidersName = NO_NETWORK_SEND_MESSAGE_CENTER_NUM_TELECOM;
			}
		}
		// An id whose prefix matches none of the listed ones returns null, so callers must handle
		// both "unkwon" and null.
		return ProvidersName;
	}
	public static boolean getStatus(Context context) {
		final boolean flag;
		// A connected Wi-Fi network counts as available; otherwise only the active mobile network
		// decides. Example: active mobile on EDGE gives false, on LTE gives true, and another
		// network type or no active network gives false.
		if (getWifiStatus(context)) {
			flag = true;
		} else {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
			if (mobNetInfo != null&& mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				switch (mobNetInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					flag = false;
					break;
				default:
					flag = true;
				}
			} else {
				flag = false;
			}
		}
		return flag;
	}

}
