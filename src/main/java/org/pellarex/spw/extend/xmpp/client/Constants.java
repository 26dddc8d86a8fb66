/*
 * Shared constants and mutable global state for the push client. The upper-case tags name the
 * kinds of message the client knows. The ACTION_ values are broadcast intent actions, and the
 * other string keys name SharedPreferences entries and intent extras that carry notification data
 * between components. A group of public static non-final fields holds runtime settings that are
 * assigned elsewhere and read by the client. For example, NotificationReceiver compares incoming
 * keys against the server API key, and Notifier falls back to a default analyser when none is set
 * here. Nothing here synchronises access to those fields.
 */
package org.pellarex.spw.extend.xmpp.client;

import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;

public class Constants {
	/**
	 * Tags naming the kinds of pushed message; each value is the field name itself, except
	 * SOS_REPLY, whose value has no underscore.
	 */
	public static final String CARD = "CARD";
	public static final String PORTRAIT = "PORTRAIT";
	public static final String TRACK = "TRACK";
	public static final String PJD = "PJD";
	public static final String SOS = "SOS";
	public static final String PJDREPLY = "PJDREPLY";
	public static final String SOS_REPLY = "SOSREPLY";
	public static final String INFO = "INFO";
	public static final String SYSTEM = "SYSTEM";
	public static final String TRACE="TRACE";
	public static final String LOGOUT="LOGOUT";
	public static final String ENDSOS110INFO="ENDSOS110INFO";
	public static final String SOSINFO = "SOSINFO";
	/**
	 * Unlike the other tags, this one is not final, so it can be reassigned at runtime.
	 */
	public static String JQ = "JQ";
	public static final String VERSION = "VERSION";
	public static final String Delete = "delete";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	/**
	 * Null until something assigns it; NotificationReceiver shows a notification only when the
	 * incoming API key equals this value, so while it stays null nothing is shown.
	 */
	public static String SERVER_API_KEY = null;
	/**
	 * Analyser that Notifier uses to classify messages; while it is null, Notifier creates a
	 * DefaultMessageAnalysis for each message.
	 */
	public static MessageAnalysis MESSAGE_ANALYSIS = null;
	public static XmppManager xmppManager = null;
	public static Class<?> NOTIFICATION_CLASS = null;
	public static String Account = null;
	public static String Password = null;
	public static String SendBroadcasePackage = null;
	public static String SendBroadcaseAction = null;
	public static Boolean SoundEffect = true;
	/**
	 * Class handles assigned at runtime, each starting as null.
	 */
	public static Class<?> ALARM_CLASS=null;
	public static Class<?> PJDREPLY_CLASS=null;
	public static Class<?> LOGON_CLASS=null;
	public static Class<?> SOSINFO_CLASS=null;
	/**
	 * Name of the private SharedPreferences file that Notifier opens in its constructor.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";
	// 登录成功后的广播
	public static final String ACTION_NOTIFICATION_LOGIN = "android.intent.action.LoginReceiver";
	// 登出后的活动
	public static final String ACTION_NOTIFICATION_BACK_LOGOUT = "android.intent.action.BackLogoutReceiver";
	public static final String XMPP_ALARM_CLASS="XMPP_ALARM_CLASS";
	public static final String XMPP_PJDREPLY_CLASS="XMPP_PJDREPLY_CLASS";
	public static final String XMPP_LOGON_CLASS="XMPP_LOGON_CLASS";
	public static final String XMPP_SOSINFO_CLASS="XMPP_SOSINFO_CLASS";
	public static final String ACTION_NOTIFICATION_NEWS = "android.intent.action.PushNews";
	public static final String ACTION_NOTIFICATION_PAIJINGDAN = "android.intent.action.PaiJingDanReceiver";
	public static final String ACTION_NOTIFICATION_HOME = "android.intent.action.BackHome";
	public static final String ACTION_NOTIFICATION_PORTRAIT = "android.intent.action.PortraitReceiver";
	public static final String ACTION_NOTIFICATION_TRACK = "android.intent.action.TrackReceiver";
	public static final String ACTION_NOTIFICATION_LOGOUT = "android.intent.action.LogoutReceiver";
	public static final String ACTION_NOTIFICATION_TOP_PRE = "org.login.topactivity";
	public static final String ACTION_NOTIFICATION_LOGIN_PRE = "org.login.loginactivity";
	public static final String ACTION_NOTIFICATION_LOGIN_STATE = "org.pellarex.spw.login_state";
	public static final String ACTION_NOTIFICATION_SERVER_RE_CONNECT = "android.intent.action.ServerReConnectReceiver";
	/**
	 * The only action NotificationReceiver acts on; any other action it receives is just logged.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	public static final String ACTION_UPDATE_RECORD_INFO = "org.pellarex.spw.update_record_info";// 更新笔录类型数据
	public static final String ACTION_NOTIFICATION_UPDATE_USERINFO = "org.pellarex.spw.update_userinfo";// 更新用户信息
	public static final String CURRENT_LOGON_ACCOUNT = "current_logon_account";
	public static final String XMPP_HOST = "XMPP_HOST";
	// 推送端口
	public static final String XMPP_PORT = "XMPP_PORT";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	public static final String API_KEY = "API_KEY";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	/**
	 * Intent extra keys; NotificationReceiver reads the API key, title, message, URI, sender and
	 * packet id from the show-notification intent under these names.
	 */
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	/**
	 * Same string that Notifier uses as a literal extra key when it broadcasts the message type.
	 */
	public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
	// 显示通知图片
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	// 来自于XMPP服务器的通知
	public static final String NOTIFICATION_FROM = "NOTIFICATION_FROM";
	/**
	 * Extra carrying the packet id, which Notifier passes to MessageUtil so the stored message
	 * record is deleted after the notification is shown.
	 */
	public static final String PACKET_ID = "PACKET_ID";
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	public static final String CHANGE_PROTRAINT = "change_protrait";
	public static final String UPDATE_PJD = "UPDATE_PJD";
	public static final String OFFLINE_SESSION = "OFFLINE_SESSION";
	// 清除未读信息数
	public static final String CLEAR_NO_READ = "CLEAR_NO_READ";
	//保存的service，使用在Service Application中
	public static ServiceManager serviceManager;
	// callback activity
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

}
