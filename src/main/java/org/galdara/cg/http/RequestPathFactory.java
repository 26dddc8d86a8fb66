/*
 * Keeps the server address in static fields, builds the service root serverPath from them, and
 * prefixes relative API paths with that root. The root is first built from stored properties when
 * the class loads. setServiceIP persists a new host and port and rebuilds it, setServerPath
 * replaces it directly, and getRequestGetPath fills placeholders in a full URL.
 */
package org.galdara.cg.http;

import java.util.HashMap;
import java.util.Set;

import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.StringUtil;

public class RequestPathFactory {

	public static String serverIP;
	public static String serverPort;
	public static String serverName;
	public static String serverProtocol; // 服务器协议http ,https
	private static String serverPath;

	public static String getServiceIP() {
		return serverIP;
	}

	static {
		serverIP = PropertiesUtil.read("serverIP");
		serverPort = PropertiesUtil.read("serverPort");
		serverName = PropertiesUtil.read("serverName");
		serverProtocol = PropertiesUtil.read("serverProtocol") + "://";
		serverPath = serverProtocol + serverIP + (StringUtil.isNotBlank(serverPort)? ":" + serverPort : "") + (StringUtil.isNotBlank(serverName) ? "/" + serverName : "") + "/services";
	}

	// 服务器配置
	public static void setServerPath(String serverProtocol, String serverIP, int serverPort, String serverName) {
		// Only serverPath changes, and the other fields keep their values, so a later setServiceIP
		// rebuilds from those fields and discards this path. The protocol here is passed without
		// :// and the name segment is added even when blank.
		serverPath = serverProtocol + "://" + serverIP + reSetServerPort(serverPort) + "/" + serverName + "/services";
	}

	private static String reSetServerPort(int serverPort) {
		if (80 == serverPort)
			return "";
		return ":" + serverPort;
	}

	public static void setServiceIP(String serviceIP, String servicePort) {
		PropertiesUtil.set("serverIP", serviceIP);
		serverIP = serviceIP;
		if(servicePort != null) {
			PropertiesUtil.set("serverPort", servicePort);
			// A non-numeric port makes parseInt throw; port 80 is left out of the URL.
			if(80 == Integer.parseInt(servicePort)){
				serverPort = "";
			}else{
				serverPort = servicePort;
			}
		}
		// Also blanks an 80 that is still in the field from the properties when no new port is
		// given.
		if ("80".equals(serverPort)) {
			serverPort = "";
		}
		serverPath = serverProtocol + serverIP + (StringUtil.isNotBlank(serverPort)? ":" + serverPort : "") + (StringUtil.isNotBlank(serverName) ? "/" + serverName : "") + "/services";
	}

	public static CharSequence getServicePort() {
		return serverPort;
	}

	public static String getRequestPostPath(String path) {
		Logger.i("RequestPathFactory", serverPath + path);
		return serverPath + path;
	}

	public static String getRequestGetPath(String getPath, HashMap<String, Object> values) {
		// 参数个数跟map的键值对个数
		int count = StringUtil.countNumber2("\\u007B", getPath);
		// Substitution runs only when the counts match; otherwise the path comes back with its
		// braces. Example: .../verifyCode/{mobile}/{code}/over with mobile=m and code=c gives
		// .../verifyCode/m/c/over.
		if (count > 0 && count == values.size()) {
			Set<String> keySets = values.keySet();
			for (String string : keySets) {
				if (getPath.contains("{" + string + "}")) {
					getPath = getPath.replace("{" + string + "}", values.get(string).toString());
				} else {
					Logger.i("miss key", string + "-->" + getPath);
				}
			}
			return getPath;
		}
		return getPath;
	}
}
