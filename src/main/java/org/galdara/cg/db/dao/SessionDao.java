/*
 * Queries chat sessions: all sessions by latest message time, the three newest by creation, the
 * total unread count, and the most recent session. It also copies up to three creation times into
 * the shared Consts.alarmTimeLong list.
 */
package org.galdara.cg.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.galdara.cg.db.entity.Session;
import org.galdara.cg.utils.Consts;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.util.IOUtils;

public class SessionDao extends BaseDao {
	public SessionDao(Context context) {
		super(context);
	}

	public List<Session> findSessionAll() throws DbException {
		// The true flag asks for descending infoTime, as in getRecentlySession.
		return findAll(Selector.from(Session.class).orderBy("infoTime", true));
	}

	public List<Session> findLastThreeSession() throws DbException {
		// limit(3) with the descending flag gives the three most recently created sessions, or
		// fewer if there are not three.
		return findAll(Selector.from(Session.class).orderBy("creatTime", true).limit(3));
	}

	public int getSumNoReader() throws DbException {
		int number = 0;
		// A missing table returns 0 without running the query.
		if (!tableIsExist(Session.class)) {
			return number;
		}
		Cursor cursor = null;
		try {
			// Sums noReadNum over every session row, giving the unread total across all sessions.
			cursor = execQuery("select sum(noReadNum) from Session");
			if (cursor != null && cursor.moveToNext()) {
				number = cursor.getInt(0);
			}
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return number;
	}

	public Session getRecentlySession() {
		Session session = null;
		try {
			// findFirst with the same order returns the session with the newest infoTime, or null
			// when there are none or the query fails.
			session = findFirst(Selector.from(Session.class).orderBy("infoTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return session;
	}

	public void addRecentThreeSessionCreatTimes() {
		List<Session> sessions = null;
		try {
			sessions = findAll(Selector.from(Session.class).orderBy("creatTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (sessions != null && sessions.size() > 0) {
			int i = 0;
			// Only the first three sessions, newest creation first, are examined, and i counts
			// them whether or not their time was added. Each new time is inserted at index 0, so
			// times 30, 20, 10 end up as 10, 20, 30 at the front of the list.
			for (Session session : sessions) {
				if (!Consts.alarmTimeLong.contains(session.creatTime)) {
					Consts.alarmTimeLong.add(0, session.creatTime);
				}
				i++;
				if (i == 3) {
					break;
				}
			}
		} else {
			// No sessions, or a failed query, empties the alarm time list entirely.
			Consts.alarmTimeLong.clear();
		}
	}
}
