/*
 * Builds log tags by putting a fixed prefix in front of a class's simple name.
 */
package org.pellarex.spw.extend.xmpp.client;

/**
 * 统一管理日志工具类
 */
public class LogUtil {
	public static String makeLogTag(Class cls) {
		return "Androidpn_" + cls.getSimpleName();
	}
}
