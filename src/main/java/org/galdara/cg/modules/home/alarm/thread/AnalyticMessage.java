package org.galdara.cg.modules.home.alarm.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.SessionInfoDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.Session;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.JSONUtil;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.DateUtil;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 分析消息内容,处理好关于 Session , SessionInfo, User 的关系,并保存到本地数据库
 */
@SuppressLint("NewApi")
public class AnalyticMessage {

	private String message;
	UserDao userDao;
	SessionInfoDao sessionInfoDao;
	private List<SessionInfo> info_list;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S"); 
	private static List<Session> sessions = new ArrayList<Session>(); 
	private static List<Session> sessionsTmp = new ArrayList<Session>(); 
	private static List<Session> sessionsRemove = new ArrayList<Session>(); 
	private static Vector<Session> sessionVector = new Vector<Session>(); // vector保证所有线程都安全访问

	static SessionDao sessionDao;
	private static Context context;
	private static Intent intent;
	
	public static Session session;

	/**
	 * Merges queued sessionVector entries into sessions by id and writes noReadNum for each. It
	 * then broadcasts the current session and clears all four lists, so the next run starts empty.
	 */
	private static Runnable r = new Runnable() {
		@Override
		public void run() {
			SessionDao sessionDao = AnalyticMessage.sessionDao;
			try {
				if (sessionDao != null) {
					for(int i=0;i<sessionVector.size();i++){
						Session s = sessionVector.get(i);
						if(sessions.size() > 0){
							for (Session se : sessions) {
								if (se.id.longValue() == s.id.longValue()) {
									se.noReadNum = se.noReadNum + 1;
									// A queued entry with noReadNum 0 resets the count instead of
									// adding one.
									if (s.noReadNum == 0) {
										se.noReadNum = 0;
									}
									sessionsRemove.add(s);
									continue;
								} else if (se.id.longValue() != s.id.longValue()) {
									int con = containsInt(s, sessionsTmp);
									if (con == -1) {
										sessionsTmp.add(s);
									} else {
										Session stmp = sessionsTmp.get(con);
										stmp.noReadNum = stmp.noReadNum + 1;
									}
								}
							}
						} else {
							sessions.add(s);
						}
					}
					sessionVector.removeAll(sessionsRemove);
					sessions.addAll(sessionsTmp);
					for (Session s : sessions) {
						sessionDao.update(s, WhereBuilder.b("serverId", "=", s.serverId), "noReadNum");
					}
					// The intent is reused across runs, so earlier extras stay on it unless they
					// are overwritten.
					if(intent == null) intent = new Intent();
					intent.putExtra("session", session);
					intent.setAction("android.intent.action.actionChatState");
					context.sendBroadcast(intent);
					sessionVector.clear();
					sessionsRemove.clear();
					sessionsTmp.clear();
					sessions.clear();
				}
			} catch (DbException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns the index of the first session with the same id, or -1 for null input or an
		// empty list.
		private int containsInt(Session s, List<Session> sessionsTmp) {
			if(s == null || sessionsTmp == null || sessionsTmp.size() <= 0) return -1;
			for(int i=0;i<sessionsTmp.size();i++){
				Session ss = sessionsTmp.get(i);
				if(ss.id.longValue() == s.id.longValue()){
					return i; // 含有id的会话
				}
			}
			return -1;
		}
	};
 
	Handler handler = new Handler();
	
	/**
	 * sessionDao and context are static, so every new instance replaces them for all instances and
	 * for r.
	 */
	public AnalyticMessage(Context context,String message){
		this.message=message;
		this.context = context;
		sessionDao = new SessionDao(context);
		userDao = new UserDao(context);
		sessionInfoDao = new SessionInfoDao(context);
		info_list=new ArrayList<SessionInfo>();
	}

	/**
	 * Each message is removed after processing, so the caller's set ends up empty, even for
	 * messages that failed, because analytic swallows every exception.
	 */
	public void bathAnalytic(HashSet<String> message) {
		Iterator<String> iterator = message.iterator();
		while (iterator.hasNext()) {
			this.message = iterator.next(); // 获取消息
			analytic();
			iterator.remove();
		}
	}

	/**
	 * 处理消息
	 */
	public void analytic(){
		JSONObject json;
		try {
			// Parse and processing errors are logged and swallowed, so one bad message does not
			// stop a batch.
			json=new JSONObject(message);
			Logger.v("tag", "-->" + message);
			doMessageInfo(json);
		} catch (JSONException e) {
			Logger.e(getClass().getName()+"analytic", e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Session getSession(){
		return session;
	}
	
	public List<SessionInfo> getInfo_list(){
		return info_list;
	}
	
	/**
	 * 将图片的base64字符串装为缩略图，并返回路径
	 * @param ext_content 记录的缩略图base64字符串
	 * @return 返回缩略图的路径
	 */
	public String getPictureThumbnail(String ext_content) {
		String path="";
		if(null!=ext_content&&!"".equals(ext_content)){
			// App.logonUser must be non-null whenever ext_content is non-empty.
			String root=Contents.SDPATH+ App.logonUser.account +"/pictures/";
			FileUtil.checkandMakeDir(root);
			path=root+System.currentTimeMillis()+"thumbnail";
			FileUtil.base64Decoder(ext_content,path);
		}else{
			path="";
		}
		return path;
	}
	
	/**
	 * 求逗号分隔的账号列表A中不在B中的账号
	 * @param A
	 * @param B
	 * @return
	 */
	public static String getABDValue(String A,String B){
		// All whitespace is removed, so "a b" becomes "ab". A blank A returns "" rather than "[]",
		// and a blank B returns all of A.
		HashSet<String> ASet=new HashSet<>();
		HashSet<String> BSet=new HashSet<>();
		if(StringUtil.isNotBlank(A)){
			String[] accounts=A.replaceAll("\\s+", "").split(",");
			for(String account:accounts){
				ASet.add(account.trim());
			}
		}else{
			return "";
		}
		if(StringUtil.isNotBlank(B)){
			String[] accounts=B.replaceAll("\\s+", "").split(",");
			for(String account:accounts){
				BSet.add(account.trim());
			}
		}
		return getDValue(ASet, BSet);
	}
	
	/**
	 * 返回A中不在B中的元素
	 * @return
	 */
	public static String getDValue(HashSet<String> A,HashSet<String> B){
		// Adding B and then removing it leaves A minus B. The result is in HashSet text form, e.g.
		// "[a, c]", in no fixed order.
		HashSet<String> C=new HashSet<>();
		C.addAll(A);
		C.addAll(B);
		C.removeAll(B);
		return C.toString();
	}
	
	/**
	 * 处理SessionInfo信息
	 * @param json
	 * @throws Exception
	 */
	public void doMessageInfo(JSONObject json) throws Exception{
		Logger.i("tag", "-->" + json);
		// 处理SessionInfo信息
		String info = json.getString("info");
		// tmp is parsed from the raw text before the rewrites below, so ids, "sendtime" and file
		// fields come from the unmodified JSON. Only JSONUtil sees the rewritten text.
		JSONObject tmp=new JSONObject(info);
		try {
			// Every empty string value becomes JSON null, e.g. "name":"" becomes "name":null.
			info = info.replaceAll("\"\"", "null");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		info = replace4IOS(info); // 针对IOS修改数据格式为Android
		
		// 类型转换 SessionInfo
		long infoId = tmp.getLong("serverId");
		// A SessionInfo whose serverId is already stored only sets the current session. Nothing is
		// saved and the unread count does not change.
		info_list = sessionInfoDao.findAll(Selector.from(SessionInfo.class)
				.expr("serverId", "=", infoId));
		if (info_list != null && info_list.size() > 0) { // 已经有一样的SessionInfo直接退出
			session = info_list.get(0).session;
		} else {
			
			SessionInfo sessionInfo = JSONUtil.fromJson(info, SessionInfo.class);
			// 初始化发送SessionInfo用户信息
			initSendUser(tmp, sessionInfo);
			// 更新 Session 信息
			updateSession(tmp, sessionInfo);
			
		sessionInfo.session = session; 
		Logger.v("tag",  "session--------sessioninfo.content"+sessionInfo.content);
		getContentAndThum(json, tmp, sessionInfo);
		Logger.v("tag",  "session--------session");
		
		try {
			sessionInfoDao.save(sessionInfo);
			// The record is reloaded so it carries its database id. A save failure is only logged,
			// and the unsaved object is still added to the list.
			sessionInfo = (SessionInfo) sessionInfoDao.findFirst(sessionInfo);
		} catch (Exception e) {
			Logger.v("tag",  "----<>" + e.toString());
		}
		info_list.add(sessionInfo);
		
			// Sessions in state 4 or -1 keep their state; any other state ends at 12.
			if (session.state != Session.COMPLETE
					&& session.state != Session.INVALID) {
				if (Integer.parseInt(sessionInfo.type) == SessionInfo.pjdType) {
					session.state = Session.SENDED;
				}
				session.state = Session.RECEIVE_STATE;
			}

			session.noReadNum = session.noReadNum + 1;
			session.infoTime = DateUtil.getFormatDateTime(new Date(
					sessionInfo.sendTime), "yyyy-MM-dd HH:mm:ss");
			sessionDao.update(session, "noReadNum", "state");
		}
	}
	
	/**
	 * 更新Session
	 * @param tmp
	 * @param sessionInfo
	 * @throws Exception 
	 */
	 public void updateSession(JSONObject tmp,SessionInfo sessionInfo) throws Exception{
		// 判断后保存或者更新
		long sessionId = tmp.getLong("sessionId");
		// Sessions are looked up by server id; an existing session is returned unchanged. A new
		// one is reloaded after saving so it has its local id.
		session = (Session) sessionDao.findFirst(Selector.from(Session.class)
				.expr("serverId", "=", sessionId));
		if (session == null) {
			session = new Session();
			session.serverId = sessionId;
			session.name = tmp.getString("sessionName");
			if(StringUtil.isNotBlank(tmp.getString("sessionType"))){
				session.type = tmp.getInt("sessionType");
			}
			session.startUserId = tmp.getInt("startUserId");
			sessionDao.saveOrUpdate(session);
			session = (Session) sessionDao.findFirst(session);
		}
	
	}
	 
	/**
	 * 初始化发送SessionInfo用户信息
	 * @param tmp
	 * @param sessionInfo
	 * @throws Exception 
	 */
	 public void initSendUser(JSONObject tmp,SessionInfo sessionInfo) throws Exception{
		long sendId = tmp.getLong("sendId");
		String account = tmp.getString("sendAccount");
		// The sender is matched by account, not sendId, and an existing user keeps its stored
		// name.
		User sendUser = (User) userDao.findFirst(Selector.from(User.class).expr("account", "=", account));
		if(sendUser == null){
			sendUser = new User();
			sendUser.account = account;
			sendUser.serverId = sendId;
			sendUser.name = tmp.getString("sendName");
			sendUser.firstLetter = HanYuPinYin.cn2py(sendUser.name);
			userDao.save(sendUser);
			sendUser = (User) userDao.findFirst(sendUser);
		}
		sessionInfo.sendUser = sendUser;
	}

	/**
	 * 获取内容内某个SessionInfo的内容
	 * @param json
	 * @param tmp
	 * @param sessionInfo
	 * @throws Exception
	 */
	public void getContentAndThum(JSONObject json, JSONObject tmp,
			SessionInfo sessionInfo) throws Exception {
		// 设置内容
		String content = sessionInfo.content;
		int index = 0;
		if( content != null){
			// lastIndexOf returns -1 when there is no dot, so index 0 means no extension. For
			// example, "clip.amr" gives index 5 and fileType "amr".
			index = content.lastIndexOf(".") + 1;
		}
		String fileType = "";
		if (index != 0) {
			fileType = content.substring(index);
		}
		String thumbnail = null;
		String filePath = Contents.SDPATH + Constants.Account;
		String name = System.currentTimeMillis() + ".";
		int type = Integer.parseInt(sessionInfo.type);
		
		
			// Only types 1 to 3 replace content with a local path like SDPATH + account +
			// "/audios/" + millis + ".amr". Other types keep the content as sent.
			switch (type) {
			case SessionInfo.audioType:
				filePath = filePath + "/audios/";
				name += fileType;
				
				content=filePath + name;
				break;
			case SessionInfo.pictureType:
				// Types 2 and 3 require "ext_content"; if it is absent a JSONException is thrown.
				String ext_content2 = json.getString("ext_content");
				thumbnail = getPictureThumbnail(ext_content2);
				filePath = filePath + "/pictures/";
				name += fileType;
				// A picture without an extension drops the trailing dot; audio and video keep it.
				if (fileType.equals("")) {
					name=name.replace(".", "");
				}
				content=filePath + name;
				break;
			case SessionInfo.videoType:
				String ext_content3 = json.getString("ext_content");
				filePath += "/videos/";
				name += fileType;
				content = filePath + name;
				thumbnail = getPictureThumbnail(ext_content3);
				break;
				
		}
		sessionInfo.content=content;
		sessionInfo.thumbnail=thumbnail;
		// The lowercase key is correct here because tmp holds the raw text that replace4IOS did
		// not touch.
		sessionInfo.sendTime = tmp.getLong("sendtime");
	}

	/**
	 * 获取消息类型
	 * @param type
	 * @param sessionInfo
	 * @return
	 */
	public String getNewMessage(int type, SessionInfo sessionInfo) {
		String newMessage = null;
		switch (type) {
		case SessionInfo.pictureType:
			newMessage = "[图片]";
			break;
		case SessionInfo.messageType:
			// Text longer than 10 characters is cut to 10 plus "...". Type 0 needs non-null
			// content, and unknown types return null.
			if (sessionInfo.content.length() > 10) {
				newMessage = sessionInfo.content.substring(0, 10) + "...";
			} else {
				newMessage = sessionInfo.content;
			}
			break;
		case SessionInfo.audioType:
			newMessage = "[音频]";
			break;
		case SessionInfo.videoType:
			newMessage = "[视频]";
			break;
		default:
			break;
		}
		return newMessage;
	}
	
	/**
	 * 创建SessionInfo
	 * @throws Exception 
	 */
	public void createSessionInfo(SessionInfo sessionInfo,User user) throws Exception{
		// All listed fields, including id, are copied, but content is replaced by user.account.
		SessionInfo info_clone=new SessionInfo();
		info_clone.sendTime=sessionInfo.sendTime;
		info_clone.isSendFail=sessionInfo.isSendFail;
		info_clone.lat=sessionInfo.lat;
		info_clone.id=sessionInfo.id;
		info_clone.lng=sessionInfo.lng;
		info_clone.playTime=sessionInfo.playTime;
		info_clone.receiveTime=sessionInfo.receiveTime;
		info_clone.sendTime=sessionInfo.sendTime;
		info_clone.sendUser=sessionInfo.sendUser;
		info_clone.session=sessionInfo.session;
		info_clone.type=sessionInfo.type;
		info_clone.content=user.account;
		sessionInfoDao.save(info_clone);
		info_list.add(info_clone);
	}
	
	/**
	 * 针对IOS平台的数据进行修改
	 * @param message
	 * @return
	 */
	public String replace4IOS(String message){
		// These are literal replacements, not regexes. The null playTime entry is dropped before
		// fileLength is renamed, so the result never has two playTime keys.
		message = message.replace("\"destroyCount\":\"0\"", "\"destroyCount\":\"-1\"");
		message = message.replace("[音频]", "");
		message = message.replace("\"playTime\":null,", "");
		message = message.replace("fileLength", "playTime"); // 替换成playTime(时间、长度、大小)
		message = message.replace("sendtime", "sendTime");
		return message;
	}
}
