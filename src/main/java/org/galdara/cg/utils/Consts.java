/*
 * Holds string keys for preferences and broadcasts, an SOS audio path, and one shared list of
 * alarm timestamps that any caller can change.
 */
package org.galdara.cg.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置全局常量
 *
 */
public final class Consts {
  
	public static final String DAO_SHARE_PREFERENCES = "dao.share.preferences.bean";
	/**
	 * 是否是警钟开启
	 * */
	public static final String ALARM_TALK_SEND_TEXT= "alarm.talk.send.text";
	
	/** 组装 sos alarm 时间 */
	public static List<Long> alarmTimeLong = new ArrayList<Long>();
	/**
	 * alarmTimeLong above is the only non-final member here, so its contents are shared by every
	 * user of this class for the life of the process.
	 */
	public static final int ALARM_TIEMS_ONE_HOURS = 3;
	  
	/**
	 * sos录音存储路径
	 * */
	public static final String AUDIO_PATH_SOS_RECEIVE = "/audio/sosreceive";
	
	/**
	 * 广播警情信息
	 * */
	public static final String BROADCAST_POLICE_NEWS = "broadcast.police.news.bean";
	/**
	 * 广播求救信息
	 * */
	public static final String BROADCAST_SOS_RECEIVE = "broadcast.sos.receive.bean";
	
	public static final String BROADCAST_SOS_REPLY = "broadcast.sos.reply.bean";
	
	
	/**
	 * sharePreference name
	 * */
	public static final String  USER_FRIEND = "user.friend";
	/**
	 * 公众号
	 * */
	public static final String  PUBLICACCOUNT = "public_account";
	
	/**
	 * 推荐公众号
	 * */
	public static final String  RECOMMENDACCOUNTS = "recommend_accounts";
	
	public static final String  MOBILE_NUMBER = "mobile_number";
	  
}
