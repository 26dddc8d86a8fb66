/*
 * Gives message code the per-account database and all BaseDao operations unchanged.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

public class MessageDao extends BaseDao {

	public MessageDao(Context context) {
		super(context);
	}
}
