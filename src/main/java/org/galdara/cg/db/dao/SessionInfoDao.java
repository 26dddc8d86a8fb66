/*
 * Reads the messages of one session: all of them by send time, counts, and windows of ten by
 * receive time. The count methods feed the window methods, since the count sets the offset that
 * picks the ten rows.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.db.entity.Session;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class SessionInfoDao extends BaseDao {
	public SessionInfoDao(Context context) {
		super(context);
	}
	public List<SessionInfo> getAllSessionInfosBySession(Session session)
			throws DbException {
		// The false flag sorts by ascending sendTime.
		return findAll(Selector.from(SessionInfo.class)
				.where("SessionId", "=", session.id).orderBy("sendTime", false));
	}

	public long count(Session session) throws DbException {
		return count(Selector.from(SessionInfo.class).expr("SessionId", "=", session.id));
	}
	public long count(SessionInfo sessionInfo) throws DbException {
		// Counts messages in the same session received strictly before this one;
		// sessionInfo.session must be set.
		return count(Selector.from(SessionInfo.class).where("SessionId", "=",sessionInfo.session.id)
				.and("receiveTime", "<", sessionInfo.receiveTime));
	}

	public List<SessionInfo> getLast10Infos(Session session)
			throws DbException {
		long sum = count(session);
		Selector selector = Selector.from(SessionInfo.class);
		selector.where("SessionId", "=", session.id).orderBy("receiveTime");
		// Skipping sum - 10 rows of the receiveTime-ordered list leaves the newest ten: with 25
		// messages, offset 15 returns rows 16 to 25.
		selector.offset((int) (sum - 10));
		selector.limit(10);
		return findAll(selector);
	}

	public List<SessionInfo> getLastInfos(SessionInfo sessionInfo){
		List<SessionInfo> infos = new ArrayList<SessionInfo>();
		try {
			// sum counts only older messages, so the window is the ten messages just before
			// sessionInfo: with 14 older messages, offset 4 returns the 5th to the 14th.
			long sum = count(sessionInfo);
			// With no older message, no query runs and the list stays empty.
			if ((sum > 0)){
				Selector selector = Selector.from(SessionInfo.class);
				selector.where("SessionId", "=", sessionInfo.session.id).orderBy("receiveTime");
				selector.offset((int) (sum - 10));
				selector.limit(10);
				infos = findAll(selector);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}finally {
			// Failures are logged and leave infos as the empty list created above.
			return infos;
		}
	}

}
