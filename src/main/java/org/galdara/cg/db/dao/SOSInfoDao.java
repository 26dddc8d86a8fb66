/*
 * Lists, clears and seeds SOSInfo rows, and hands out a DAO that matches the current account. The
 * list queries print failures and return an empty list, never null.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class SOSInfoDao extends BaseDao {

	/**
	 * The serverId given to the single entry that initSOSInfos saves.
	 */
	long serverId = 100;
	/**
	 * Kept so that getDaoByAccount can build a fresh DAO with the same Context.
	 */
	public Context context;
	public SOSInfoDao(Context context) {
		super(context);
		this.context = context;
	}
	public List<SOSInfo> getAllSOSInfos() {
		List<SOSInfo> lists = null;
		try {
			lists = findAll(Selector.from(SOSInfo.class));
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (lists == null) {
			lists = new ArrayList<SOSInfo>();
		}
		return lists;
	}
	public List<SOSInfo> getAllSOSInfosByDesc() {
        List<SOSInfo> lists = null;
        try {
			// Sorted on time with the descending flag set; getAllSOSInfos applies no order at all.
			lists = findAll(Selector.from(SOSInfo.class).orderBy("time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (lists == null) {
            lists = new ArrayList<SOSInfo>();
        }
        return lists;
    }
	public void clear(){
		try {
			clearTable(SOSInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public SOSInfoDao getDaoByAccount() {
		// account comes from BaseDao; when it differs from Constants.Account, a new DAO is built
		// from the stored Context, otherwise this one is reused.
		if(account != Constants.Account){
			return new SOSInfoDao(context);
		}else{
			return this;
		}
	}

	/**
	 * Saves one SOSInfo holding the serverId field and a fixed title; errors are printed, not
	 * thrown.
	 */
	private void initSOSInfos(){
		List<SOSInfo> entities = new ArrayList<SOSInfo>();
		SOSInfo info = new SOSInfo();
		info.serverId = serverId;
		info.title = "请求支援";
		entities.add(info);
		try {
			saveAll(entities);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
