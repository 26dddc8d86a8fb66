/*
 * Reads clues and their attachments from the per-account database.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.List;

import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class ClueDao extends BaseDao{

	public ClueDao(Context context) {
		super(context);
	}
	
	private long serverId = 600;
	
	/**
	 * 根据ID查找线索附件ClueAttachment
	 * @param clueID
	 * @return
	 */
	public ClueAttachment findClueAttachmentByClueID(long clueID){
		ClueAttachment clueAttachment = null;
		try {
			// Looks up the ClueAttachment whose primary key equals clueID. Returns null when no
			// row exists or when a DbException is printed.
			clueAttachment = findById(ClueAttachment.class, clueID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return clueAttachment;
	}
	
	public List<Clue> findClueAll() throws DbException{
		// Sorted by shootTime with orderBy's second argument set to true. Unlike the lookup above,
		// a DbException here reaches the caller.
		return findAll(Selector.from(Clue.class).orderBy("shootTime",true));
	}
	
	
}
