/*
 * Gives BaseDao's inherited database methods a Context and adds no queries.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

public class RemessDao extends BaseDao{
    public RemessDao(Context context) {
        super(context);
    }
}
