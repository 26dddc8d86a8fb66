/*
 * Applies a state update to an existing alert session. It reads "remoteSessionId1" and "state"
 * from the "sosinfo" object and looks up the local Session whose serverId matches. A state of "-1"
 * marks the session invalid and any other value marks it complete; either way one unread
 * notification record is added. The new SessionInfo is saved first, then only the session's state
 * and unread count are written. Both objects are returned in the Bundle under "session" and
 * "infos". The DAOs are created lazily from the first context passed in and reused afterwards.
 */
package org.pellarex.spw.extend.xmpp.client.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.pellarex.spw.extend.xmpp.client.inteface.DataProcessingInterface;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.SessionInfoDao;
import org.galdara.cg.db.entity.Session;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 警情的处理
 * 
 */
public class SosInfoProcess implements DataProcessingInterface
{
	/**
	 * Created on first use and kept for later calls.
	 */
	private SessionDao sessionDao;
	private SessionInfoDao infoDao;

	@Override
	public Bundle process(MessageAnalysis.MessageType messageType, String data, Context context)
	{
		Bundle bundle = new Bundle();
		try
		{
			
			JSONObject jsonObject = new JSONObject(data);
			// getJSONObject and getString throw JSONException when a key is missing, so a message
			// without these fields ends in the catch below with an empty Bundle.
			JSONObject sosJson = jsonObject.getJSONObject("sosinfo");
			String id = sosJson.getString("remoteSessionId1"); // sos的id
			String state = sosJson.getString("state");

			if (sessionDao == null)
			{
				sessionDao = new SessionDao(context);
			}
			Session session = sessionDao.findFirst(Selector.from(Session.class).where("serverId", "=", id));
			// With no matching session, nothing is saved and the returned Bundle stays empty.
			if(session != null)
			{
				SessionInfo info = new SessionInfo();
				// Only the exact text "-1" counts as invalid; for example, "0" or "2" both lead to
				// COMPLETE.
				if("-1".equals(state)) // 无效
				{
					session.state = Session.INVALID;
					info.content = context.getString(R.string.notify_msg_invalid);
				}
				else
				{
					session.state = Session.COMPLETE;
					info.content = context.getString(R.string.notify_msg);
				}
				Log.v("tag", "无效警..........");
				// Counts this notification as one more unread message on the session.
				session.noReadNum += 1;
				info.session = session;
				info.type = "6";
				info.sendTime = System.currentTimeMillis();
				// The record is created locally, so its receive time equals its send time.
				info.receiveTime = info.sendTime;
				
				if (infoDao == null)
				{
					infoDao = new SessionInfoDao(context);
				}
				infoDao.save(info);
				// Writes only the state and noReadNum columns, leaving the session's other stored
				// fields untouched.
				sessionDao.update(session, "state","noReadNum");
				
				bundle.putSerializable("session", session); // Session
				ArrayList<SessionInfo> infos = new ArrayList<SessionInfo>();
				infos.add(info);
				// Callers get the updated session together with a one-element list holding the new
				// notification.
				bundle.putSerializable("infos", infos); // SessionInfo
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		return bundle;
	}
}
