/*
 * Collects app-wide constants: folder names for media and SOS files, SharedPreferences keys,
 * intent actions, page flags and service class names. It also holds mutable static state shared
 * across the process, such as the XMPP service manager, a service status, alarm and guide flags,
 * an unread count and a city list. These are plain fields with no synchronization, so whichever
 * code writes them last wins. SDPATH is built once, when the class is first loaded.
 */
package org.galdara.cg.utils;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;

/**
 * 设置全局常量
 * 
 */
public final class Contents {
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Null until other code assigns it, so readers must check for null before use.
	 */
	public static ServiceManager serviceManager = null;
	/**
	 * Evaluated once, at class initialization, from FileUtil's result plus "cg/", so it ends with
	 * a slash; it is not final and can be reassigned.
	 */
	public static String SDPATH = FileUtil.getSDcardPath() + "cg/";

	public static String UPDATEVERSIONNAME = "shouji110.apk";
	/**
	 * IMAGE_ROTATE and THUMBNAIL are relative segments ending in a slash, while most of the
	 * following folder names also start with a slash.
	 */
	public static final String IMAGE_ROTATE = "rotate/";
	public static final String PICTURE = "/pictures/";
	public static final String PORTRAIT = "/portrait/";
	public static final String PORTRAITRESOURCE = "/portrait_resource/";
	public static final String THUMBNAIL = "thumbnail/";// 表示缩略图需要存放的目录
	public static final String VIDEOPATH = "/record/";// 录制视频存放的路径
	public static final String IMAGE = "/img/";
	public static final String AUDIO = "/audios/";
	public static final String VIDEO = "/videos/";
	public static final String VERSION_PATH = "/version/";
	/**
	 * VOICE_ALARM_SOS has a leading slash but no trailing one, unlike the folder names around it.
	 */
	public static final String VOICE_ALARM_SOS = "/audio";
	public static final String SOS_RECORD = "/sos_record/";// sos录音
	public static final String SOS_PICTURE = "/sos_picture/";// sos图片
	static final public String SESSION_PICTURE = "/session_picture/";// 讨论组和群聊的图片
	
	public static final String LAST_UPDATE_FRIENDS_TIME = "lastUpdateFriendsTime";
	/**
	 * 修改讨论组或者群聊的名称
	 * */
	public static final String MODIFY_SESSION_NAME = "modifySessionName";
	
	public static final String SESSION_SERVER_ID = "session_id";
	
	/**
	 * asmackService is start
	 * */
	public static final String IS_START_XMPP_LOGIN = "is_start_xmpp_login";
	
	/**
	 * 相机扫描后发送的action
	 */
	public static final String ImageGridAction = "org.ismart.intent.action.image";
	/**
	 * These are distinct action strings, so a receiver filtering on one does not get intents sent
	 * with the other.
	 */
	public static final String VideoGridAction = "org.ismart.intent.action.video";
	public static final String ACTION_ISSELECT = "org.ismart.cg.media.ISSELECT";
	/**
	 * THUMBNAI is the bare word "thumbnail", without the trailing slash that THUMBNAIL carries, so
	 * the two are not interchangeable.
	 */
	public static final String THUMBNAI = "thumbnail";
	public static final String ISSELECT_NAME = "ISSELECT_NAME";
	public static final String SEARCHVALUE = "search_value";// 搜索的字符串信息
	public static final String USERDATA = "data";
	public static final String LOGON_DATA = "logon";
	public static final String SERVER_DATA = "server";
	public static final String SERVER_IP = "SERVER_IP";
	public static final String SERVER_IP2 = "SERVER_IP2";
	public static final String SERVER_Port = "SERVER_Port";
	public static final String SERVER_XMPPort = "SERVER_XMPPort";
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String SERVER_PROTOCOL= "SERVER_PROTOCOL";
	public static final String ACCOUNT = "ACCOUNT";
	public static final String PASSWORD = "PASSWORD";
	public static final String ISLOCK = "ISLOCK";
	public static final String CLUE = "CLUE";
	public static final String ISOVERTIME = "Overtime";
	/**
	 * ISWeb's value is the upper-case ISWEB; preference keys are case-sensitive, so use the
	 * constant rather than retyping the string.
	 */
	public static final String ISWeb = "ISWEB";
	/**是否是escort message来判断跟踪任务详情列表内容*/
	public static final String  PAIJINGDANDETAIL = "PAIJINGDANDETAIL";
	/**
	 * 拍警单详细信息进去后，点击返回按钮是否刷新
	 * */
	public static final String START_POLICE_INFO = "start_Police_Info";
	
	/**
	 * Starts at 0; because it is process-wide and not volatile, reads on other threads may see a
	 * stale value.
	 */
	public static int serviceStatus = 0;
	/**广播相关*/
	public static final String INFO = "info";
	public static final String PATH = "path";
	public static final String BROADCASE_PACKAGE = "org.galdara.cg";
	/**
	 * This has the same string as ACTION_XMPP_RECEIVER and ACTION_RECEIVE_INFO below, so all three
	 * name one intent action, and one receiver filter catches broadcasts sent under any of them.
	 */
	public static final String BROADCASE_ACTION = "android.intent.action.InfoReceiver";
	/**连接环信服务器的状态*/
	public static final String IS_CONNECTED = "isConnected";
	/**是否自动登录*/
	public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
	public static final String IS_DOWNLOADING = "IS_DOWNLOADING";
	/**
	 * 第一次是否登录的标志
	 * */
	public static final String IS_LOGOUT = "isLogout";
	/**
	 * 第一次是否进入程序
	 * */
	public static final String SPLASH_XML_NAME = "IS_SPLASH";
	/**
	 * x_key_is_open experience alarm talk 警钟的开启
	 * */
	public static final String XKEY_ALARM_ACTION = "action.xkey.alarm";
	
	public static final String CHANGE_PROTRAINT = "change_protrait";
	
	/*************** AlarmTalk **************/
	/** 广播生成数据 */
	public static boolean isNeedGuide = false;
	
	/** activity 是否在栈顶 */
	public static boolean isHomeCurrentTop = false;
	
	/** 是否开启 alarm talk */
	public static boolean isCurrentCityOpenAlarm = false;
	
	/** 体验开启 */
	public static boolean isOpenExperience = false;
	/**
	 * This key string sits in a non-final field, so unlike the final keys around it, it can be
	 * reassigned at run time.
	 */
	public static String isOpenExperienceSave = "experience_open_state";
	
	/** 警情信息未读条数 */
	public static int policeInfoUreadCount = 0; 
	
	/** 自定义警情按钮的位置 */
	public static int currentAlarmCity = 0;
	
	/**
	 * The array is mutable: both the reference and its three entries can change at run time;
	 * currentAlarmCity starts at 0, the first index.
	 */
	public static String[] alarmCitys = new String[] {
		"广东省惠州市惠阳区","沈阳","北京"
	};
	
	public static final String X_KEY_INSERT_CLOSE_EXPERIENCE = "x_key_insert_close_experience";
	
	public static final String TO_ALARMTALK_IS_OPEN_EXPERIENCE = "to_alarm_talk_is_open_experience";

	/** 页面常量 *****************************************************************************************************/
	public final static int FLAG_HOMEFRAGMENT = 0;

	/**
	 * The page flags run from 0 through 8 with no gaps or repeats, so each value picks one page; a
	 * new page needs the next unused number.
	 */
	public final static int FLAG_POLICEINFOFRAGMENT = 1;

	public final static int FLAG_BOOKFRAGMENT = 2;

	public final static int FLAG_INVITEFRAGMENT = 3;

	public final static int FLAG_SETTINGFRAGMENT = 4;

	public final static int FLAG_ABOUTUSFRAGMENT = 5;

	public final static int FLAG_PERSONALINFOFRAGMENT = 6;

	public final static int FLAG_LOGINFRAGMENT = 7;

	public final static int FLAG_VIEWCLUEFRAGMENT = 8;

	/** 广播常量 *****************************************************************************************************/
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	/**
	 * This action uses the app's own org.galdara.cg prefix, unlike most actions below, which use
	 * the android.intent.action prefix.
	 */
	public static final String FINISH_KEY_DIALOG = "org.galdara.cg.FINISH_XKEYDIALOG";

	public static final String ACTION_DOWNLOAD_SUCCESS = "android.intent.action.downloadSuccessReceiver";

	public static final String ACTION_STARTRECORDVOICE = "android.intent.action.startrecord";
	public static final String ACTION_STOPRECORDVOICE = "android.intent.action.stoprecord";
	
	public static final String ACTION_NEW_VERSION = "android.intent.action.new_version";

	public static final String ACTION_UNCAUGHT_EXCEPTION = "android.intent.action.uncaughtException";

	public static final String ACTION_SYSTEM_UPDATE = "android.intent.action.updateReceiver";

	public static final String ACTION_UPDATE = "android.intent.action.i3.UpdateReceiver";

	public static final String ACTION_SEND_SOS_BG = "android.intent.action.SendSoSReceiver";

	public static final String ACTION_UPDATEPORTRAIT = "android.intent.action.updatePortrait";
	// 刷新所有信息
	public static final String ACTION_REFRESH_INFOS = "android.intent.action.refreshinfos";

	/**
	 * ACTION_REFRESH_INFO differs from ACTION_REFRESH_INFOS in both prefix and ending, so the two
	 * never match the same filter.
	 */
	public static final String ACTION_REFRESH_INFO = "action.refreshInfo";
	/** 加载信息列表 */
	public static final String ACTION_LOAD_INFOS = "android.intent.action.loadinfos";

	/** 新消息 */
	public static final String ACTION_XMPP_RECEIVER = "android.intent.action.InfoReceiver";

	public static final String ACTION_RECEIVE_INFO = "android.intent.action.InfoReceiver";

	/** 连接状态 */
	public static final String ACTION_CONNECTION_STATUS = "android.intent.action.connectionStatus";

	/** 消息未读条数 */
	public static final String ACTION_NOREAD_NUM = "android.intent.action.actionNoReadNum";

	/** 更新地图 */
	public static final String UPDATEMAP = "android.intent.action.updatemap";

	/** 广播名 正在编辑，暂停，结束 */
	public static final String ACTION_CHAT_STATE = "android.intent.action.actionChatState";

	/**
	 * This holds a fully qualified class name, as do ACTION_AUTO_SERVICE and
	 * ACTION_COMMUNICATION_SERVICE, so renaming or moving those classes requires updating these
	 * strings.
	 */
	public final static String ReConnectReceiver = "org.galdara.cg.modules.receiver.ReConnectReceiver";

	/** 登陆成功 */
	public static final String LOGONG_SUCCESS = "android.intent.action.logonSuccess";

	/** 消息有新消息广播 */
	public static final String UPDATE_UNREAD_ACTION = "android.intent.action.updateUnReadReceiver";

	/**
	 * These values use lower-case underscores, not dots like the other actions; they still work as
	 * actions because Android compares action strings as plain text.
	 */
	public static final String BAIDU_MAP_BUROADCAST_ACTION = "baidu_map_broadcast_action";

	public static final String SAFE_KEY_BROADCAST_ACTION = "safe_key_broadcast_action";

	public static final String ACTION_REFRESH = "android.intent.action.refresh";
	/** 服务名 *****************************************************************************************************/
	public final static String ACTION_AUTO_SERVICE = "org.galdara.cg.modules.service.AutoLoginService";

	public final static String ACTION_COMMUNICATION_SERVICE = "org.galdara.cg.modules.service.CommunicationManagerService";

	public static final String MAX_SIZE = "MAX_SIZE";// 图片低于多少值时,直接在缓存删除

	/**
	 * DATABASE_NAME includes the .db extension; DEFAULT_DATABASE is the same name without it.
	 */
	public static final String DATABASE_NAME = "base.db";// 数据库名称
	public static final String DEFAULT_DATABASE = "base";// 默认数据库名称

	/**
	 * These are separate keys, so the recording name and its times entry are stored and read
	 * independently.
	 */
	public static final String SOS_VOIDRECORD_NAME = "SOS_VOIDRECORD_NAME";
	public static final String SOS_VOIDRECORD_TIMES = "SOS_VOIDRECORD_TIMES";

	public static final String CURRENT_CITY_BY_BAIDU = "current_city_by_baidu";

	/** 以下应用于新版本接口下载更新参数 **/
	public static final String UPDATE_APK_LOCATION = "UPDATE_APK_LOCATION"; // 默认版本升级地址
	public static final String UPDATE_SUCCESS_MESSAGE = "UPDATE_SUCCESS_MESSAGE";
	public static final String APK_DOWNLOAD_URL = "apk_url"; // apk的名称,应用于通知栏打开

	/**
	 * 是否重复显示数据到屏幕上
	 * */
	public final static String IS_SHARK = "isShark";
	/** 经纬度 **/
	public final static String LNG = "lng";
	public final static String LAT = "lat";
	
	// 设置key 值的坐标
	public final static String XKEY_INDEX = "xkey_index";
	public final static String XKEY_SELECTED = "xkey_selected_index";

	/**
	 * Unlike GET_FORGET_PASSWORD_CODE_TIME, this value ends with an underscore, so any text
	 * appended to it stays separated.
	 */
	public final static String GET_CODE_TIME = "getCodeTime_";
	
	public final static String GET_FORGET_PASSWORD_CODE_TIME = "getForgetPasswordCodeTime";
}
