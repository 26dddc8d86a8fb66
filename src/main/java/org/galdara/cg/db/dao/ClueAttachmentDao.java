/*
 * Stores clue attachments keyed by serverId. An unknown serverId is inserted with isCache set; a
 * known one gets only its remessId and serverId columns updated.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

public class ClueAttachmentDao extends BaseDao {

	public ClueAttachmentDao(Context context) {
		super(context);
	}
	
	/**
	 * 保存线索附件
	 * 不存在该serverId的记录时新增，否则只更新remessId和serverId
	 * @param clueAttachment
	 * @param serverId
	 * @throws DbException
	 */
	public void save(ClueAttachment clueAttachment,long serverId) throws DbException{
		ClueAttachment obj = findFirst(Selector.from(ClueAttachment.class)
				.where(WhereBuilder.b("serverId", "=", serverId)));
		if(obj==null){
			// isCache is set only on the first insert, so later updates leave the stored flag
			// unchanged.
			clueAttachment.isCache = true;//第一次保存时，设置为缓存
			super.save(clueAttachment);
		}
		else{
			String[] upValues = {  
					"remessId","serverId"
			};
			// The match uses the serverId argument, while the written serverId comes from the
			// object. If they differ, the matched rows take the object's serverId.
			super.update(clueAttachment, WhereBuilder.b("serverId", "=", serverId), upValues);
		}
	}
	
}
