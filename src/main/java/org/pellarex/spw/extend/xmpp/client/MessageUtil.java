/*
 * Deletes stored push-message records through MessageDao, either the one record matching a packet
 * id or the whole message table.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.content.Context;

import org.galdara.cg.db.dao.MessageDao;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;

/**
 * 根据消息id查询数据库 删除信息记录
 * @ClassName: MessageUtil 
 */
public class MessageUtil {

	/**
	 * Any exception from the delete is printed and swallowed, so the caller's flow continues
	 * whether or not a row was removed.
	 */
	public static void deleteMessage(Context context, String packetId) {
		MessageDao messageDao = new MessageDao(context);
		try {
			messageDao.delete(Messages.class,WhereBuilder.b(Messages.PACKETID, "=", packetId));
			Logger.e("DELETE message", packetId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike deleteMessage, this lets exceptions propagate to the caller.
	 */
	public static void deleteAll(Context context) throws Exception {
		MessageDao messageDao = new MessageDao(context);
		messageDao.deleteAll(Messages.class);
	}
}
