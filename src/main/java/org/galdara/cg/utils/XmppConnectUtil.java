/*
 * Configures a ServiceManager with the account, password, notification icon, broadcast action and
 * package, and a DefaultMessageAnalysis handler, then starts it, so every setting is in place
 * before startService.
 */
package org.galdara.cg.utils;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.pellarex.spw.extend.xmpp.client.impl.DefaultMessageAnalysis;
import org.galdara.cg.R;

public class XmppConnectUtil {
	// 连接消息服务
		public  static void conn(ServiceManager ms,String loginName, String password) {
			// 设置用户名和密码
			ms.setAccount(loginName);
			ms.setPassword(password);

			// 设置收到消息后在通知栏的图标
			ms.setNotificationIcon(R.drawable.mq);

			// 设置收到消息后发送的自定义广播
			ms.setSendBroadcaseAction("android.intent.action.InfoReceiver");
			ms.setSendBroadcasePackage("org.galdara.cg");

			// 设置消息处理类
			ms.setAnalysis(new DefaultMessageAnalysis());

			// 启动消息服务
			ms.startService();

		}
}
