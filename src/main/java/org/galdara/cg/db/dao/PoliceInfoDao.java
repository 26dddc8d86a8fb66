/*
 * Reads police intelligence records kept through the BaseDao database layer. It can list all
 * records newest first, list unread records (state 0) in either time order, count unread records,
 * and check whether a record with a given server id is already saved. Query failures are printed
 * and turned into an empty list, null or false, depending on the method; only getSumNoReader lets
 * DbException reach the caller.
 */
package org.galdara.cg.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.util.IOUtils;

public class PoliceInfoDao extends BaseDao {
	public PoliceInfoDao(Context context) {
		super(context);
	}

	public List<PoliceIntelligenceInfo> getAllPoliceInfosOrderByTime(){
		List<PoliceIntelligenceInfo> lists = null;
		try {
			// The true flag, used the same way in the other DAOs here, sorts createTimeString
			// newest first; a failed query yields an empty list, not null.
			lists = findAll(Selector.from(PoliceIntelligenceInfo.class).orderBy("createTimeString", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (lists == null) {
			lists = new ArrayList<PoliceIntelligenceInfo>();
		}
		return lists;
	}
	/**
	 * 未读时间由小到大
	 */
	public List<PoliceIntelligenceInfo> findAllUreadPoliceInfos() {
		List<PoliceIntelligenceInfo> lists = null;
		try {
			// Unlike getAllPoliceInfosOrderByTime, a failed query here returns null, so callers
			// must check for it.
			lists = findAll(Selector.from(PoliceIntelligenceInfo.class).where("state", "=",
							0).orderBy("createTime"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lists;
	}

	/**
	 * 未读时间由大到小
	 */
	public List<PoliceIntelligenceInfo> findAllUreadPoliceInfosByDesc() {
		List<PoliceIntelligenceInfo> lists = null;
		try {
			// The descending order is written into the column string instead of being passed as
			// the flag used elsewhere.
			lists = findAll(Selector.from(PoliceIntelligenceInfo.class).where("state", "=",
					0).orderBy("createTime desc"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lists;
	}

	public int getSumNoReader() throws DbException {
		int number = 0;
		
		// Checking for the table first makes a fresh database report 0 instead of querying a table
		// that does not exist.
		if (!tableIsExist(PoliceIntelligenceInfo.class)) {
			return number;
		}
		Cursor cursor = null;
		try {
			// The table name is the entity's simple class name.
			cursor = execQuery("select count(*) from "+PoliceIntelligenceInfo.class.getSimpleName()+" where state = 0");
			if (cursor != null && cursor.moveToNext()) {
				number = cursor.getInt(0);
			}
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return number;
	}

	/**
	 * 判断信息是否已保存
     */
	public boolean isInfoExist(long infoServerId){
		boolean result = false;
		Cursor cursor = null;
		try {
			// The id is a long, so only digits enter the SQL; moveToFirst succeeds when at least
			// one row matches, and any exception is logged and reported as false.
			cursor = execQuery("select * from "+PoliceIntelligenceInfo.class.getSimpleName()+" where serverId = "+infoServerId);
			if (null != cursor && cursor.moveToFirst()){
				result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return result;
	}
}
