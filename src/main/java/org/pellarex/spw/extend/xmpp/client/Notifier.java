/*
 * Turns one pushed JSON message into a status-bar notification. notify classifies the message with
 * the configured or default analyser, runs DataProcessing for its bundle, and then branches on the
 * type using the message's info object. For JQ, an info entity is saved once per server id and the
 * detail activity becomes the tap target. For OTHER, the stored unread count rises and the main
 * activity is the target. INFO messages are shown only when their type is "6". Each of these three
 * branches broadcasts the InfoReceiver intent. A single static Notification is reused and posted
 * under one fixed ID, and then the stored record for the packet is deleted. Any exception is
 * logged and the message is dropped.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;

import org.pellarex.spw.extend.xmpp.client.impl.DefaultMessageAnalysis;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.modules.policeinfo.PoliceInfoDetailActivity;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.SharedPreferencesUtils;
import org.galdara.cg.utils.StringUtil;

public class Notifier {

	private final String TAG = "Notifier";
	/**
	 * Static and shared by all instances; the constructor creates it on first use, and clear and
	 * getMessages manage it.
	 */
	private static HashSet<String> messages;
	/**
	 * One fixed ID, so each new notification replaces the one on screen instead of stacking.
	 */
	private static final Integer NOTIFICATION_ID = 153512351;
	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;
	/**
	 * A single Notification object shared by all Notifier instances; its fields are overwritten on
	 * every notify call.
	 */
	private static Notification notification = null;
	private PoliceInfoDao dao;
	private MessageAnalysis mAnalysis;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context
	 */
	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences(
				Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (null == notification) {
			notification = new Notification();
		}
		if (messages == null) {
			messages = new HashSet<String>();
		}
	}

	// 清除要显示的消息
	public static void clear() {
		if (messages != null) {
			messages.clear();
		}
		// Replaces the set with a new empty one, so a set obtained earlier from getMessages does
		// not see later changes.
		messages = new HashSet<String>();
	}

	public static HashSet<String> getMessages() {
		// Never returns null; if no set exists yet, it returns a fresh empty set that is not
		// stored.
		return messages != null ? messages : new HashSet<String>();
	}

	/**
	 * The arguments come straight from the broadcast; msg must be non-null, because replace is
	 * called on it before any check.
	 */
	public void notify(String tilte, String msg, String uri, String from,
			String packetId) {
		// Read on every call, so a change to Constants.MESSAGE_ANALYSIS takes effect for the next
		// message.
		mAnalysis = Constants.MESSAGE_ANALYSIS;
		// 设置为默认解析方式
		if (mAnalysis == null) {
			mAnalysis = new DefaultMessageAnalysis();
		}
		// 将消息中的id替换为serverId
		msg = msg.replace("id", "serverId");
		// 获取消息类型
		MessageAnalysis.MessageType messageType = mAnalysis.getType(msg);
		Log.d(TAG, "messageType " + messageType);
		// 对非错误信息进行相应的处理
		if (!MessageAnalysis.MessageType.ERROR.equals(messageType)) {
			// Runs before the type branches; for types that DataProcessing does not handle, such
			// as OTHER, the bundle is null.
			Bundle bundle = DataProcessing.process(messageType, msg, context);
			JSONObject tmp = null;
			try {
				// This intent is first broadcast and then reused as the target of the
				// notification's PendingIntent.
				Intent intent = new Intent("android.intent.action.InfoReceiver");
				// Throws JSONException if the message is not a JSON object, and the next step
				// throws if info is missing; both cases end in the catch, so no notification is
				// shown.
				JSONObject data = new JSONObject(msg);
				// 获取消息类型里的内容
				tmp = data.getJSONObject("info");
				// 此处判断政策咨询
				if (MessageAnalysis.MessageType.JQ.equals(messageType)) {// 政策消息
					// getLong throws if serverId is absent or not numeric, which drops the message
					// through the catch.
					long serverId = tmp.getLong("serverId");// 服务器端资讯编号
					dao = new PoliceInfoDao(App.getContext());
					// 如果已经存在该资讯 则不更新
					if (dao.isInfoExist(serverId)) {
						// An item with this server id was saved before, so the message is dropped
						// without broadcasting or notifying.
						return;
					}
					// 将提取得到的资讯实体对象进行保存
					PoliceIntelligenceInfo info = new PoliceIntelligenceInfo();
					info.title = tmp.optString("title");
					info.createTimeString = tmp.optString("startTime");
					info.firstPicPath = tmp.optString("firstPictureFilePath");
					// New items start with state 0 and a local creation time; the server's start
					// time is kept separately as text.
					info.state = 0;
					info.createTime = System.currentTimeMillis();
					info.caseTypeId = tmp.optInt("caseTypeId");
					info.caseTypeName = tmp.optString("typeName");
					String flag = tmp.optString("flag");
					// flag is parsed only when it is numeric, for example "2" gives 2; otherwise
					// info.flag keeps its default, while the raw string is still put on the tap
					// intent below.
					if (StringUtil.isNumber(flag)) {
						info.flag = Integer.parseInt(flag);
					}
					info.serverId = serverId;
					dao.save(info);
					
					bundle.putSerializable("broadcast.police.news.bean", info);
					intent.putExtra("data", bundle);
					intent.putExtra("MESSAGE_TYPE", messageType.toString());
					// The broadcast goes out before serverId, flag and the activity class are
					// added, so its receivers get only the bundle and the type.
					context.sendBroadcast(intent);
					notification.tickerText = "您收到一条资讯";
					tilte = "政策资讯";
					msg = tmp.getString("title");
					// 详情页需要资讯编号和标记
					intent.putExtra("serverId", serverId);
					intent.putExtra("flag", flag);
					intent.setClass(context, PoliceInfoDetailActivity.class);
				} else if (MessageAnalysis.MessageType.OTHER.equals(messageType)) {
					notification.tickerText = "报料状态更新通知";
					tilte = "您有报料状态更新了";
					// Reads the unread count for the session and writes it back one higher, so 0
					// becomes 1 and 3 becomes 4.
					int unread=(Integer)SharedPreferencesUtils.getValueByName("session", "unread_count", 1);
					if(unread==0){
						SharedPreferencesUtils.WriteSharedPreferences("session", "unread_count", unread+1);
					}else{
						SharedPreferencesUtils.WriteSharedPreferences("session", "unread_count", ++unread);
					}
					// getString throws if remessExplain is missing, which drops the notification
					// through the catch.
					msg = "详情:" + tmp.getString("remessExplain");
					intent.putExtra("MESSAGE_TYPE", messageType.toString());
					context.sendBroadcast(intent);
					intent.setClass(context, MainActivity.class);
				} else if (MessageAnalysis.MessageType.INFO.equals(messageType)) { // 只处理type为6的消息
					// An INFO message whose type field is not "6" is dropped here before any
					// broadcast; a missing type field throws and is caught.
					if (!tmp.getString("type").equals("6")) {
						return;
					}
					// The incoming title is kept and also used as the ticker text.
					notification.tickerText = tilte;
					msg = tmp.getString("content");
					intent.putExtra("MESSAGE_TYPE", messageType.toString());
					context.sendBroadcast(intent);
				}
				// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
				// gets this intent's extras, so a tap delivers the latest message's data.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.icon = R.drawable.ic_launcher;
				// The flags are ORed into the shared object, so setting them again on each call
				// leaves them unchanged.
				notification.defaults |= Notification.DEFAULT_SOUND; // 声音
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				// The LED blinks green, 300 ms on and 1000 ms off.
				notification.ledARGB = Color.GREEN;
				notification.ledOnMS = 300;
				notification.ledOffMS = 1000;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				// Auto-cancel removes the notification when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.when = System.currentTimeMillis();
				notification.setLatestEventInfo(context, tilte, msg,
						contentIntent);
				notificationManager.notify(NOTIFICATION_ID, notification);
				// 删除已显示的消息记录
				MessageUtil.deleteMessage(context, packetId);

			} catch (Exception ex) {
				// Exceptions from parsing, the database or posting end here; the message is logged
				// and dropped, and its stored record is not deleted.
				Logger.v("tag", ex.toString());
				ex.printStackTrace();
			}
		}
	}

}
