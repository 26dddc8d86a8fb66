/*
 * Gives BaseDao's inherited database methods a Context and adds no queries.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

public class UploadDao extends BaseDao {
	public UploadDao(Context context) {
		super(context);
	}
}
