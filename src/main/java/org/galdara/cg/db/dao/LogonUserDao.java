/*
 * Keeps login users in one shared cg.db under Contents.SDPATH rather than a per-account file, and
 * tracks which user is the default.
 */
package org.galdara.cg.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import org.galdara.cg.db.entity.LogonUser;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.xutils.DbUtils;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

/** 
 * 登陆用户数据库
 */
public class LogonUserDao extends BaseDao{
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "cg.db";
	
	public LogonUserDao(Context context) {
		super(context,Contents.SDPATH+DB_NAME,DB_VERSION);
	}

	/**
	 * This empty override stops BaseDao's migrations, which alter the ClueAttachment, Session and
	 * User tables, from running on this database.
	 */
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * 获取默认用户
	 */
	public LogonUser getDefaultUser(){
		LogonUser logonUser = null;
		try {
			// Returns the first row flagged as default, or null when none exists or the query
			// fails.
			logonUser = findFirst(Selector.from(LogonUser.class).expr("isDefaultUser", "=", true));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}
		return logonUser;
	}
	
	/**
	 * 取消其他用户的默认用户状态
	 */
	public void setDefaultUser(LogonUser logonUser){
		// The passed object is changed too: its flag is false afterwards. Its own row is excluded
		// by the account condition, so only other users' isDefaultUser columns are written.
		logonUser.isDefaultUser = false;
		try {
			update(logonUser,WhereBuilder.b("account", "<>", logonUser.account),"isDefaultUser");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
