/*
 * Stores and reads XKey event configurations, returning them ordered by event.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.util.List;

import org.galdara.cg.db.entity.XKeyEvent;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 配置Key事件的Persistence
 */
public class XKeyEventDao extends BaseDao {
    public XKeyEventDao(Context context) {
        super(context);
    }

    public List<XKeyEvent> getXKeyConfig() throws DbException {
        return findAll(Selector.from(XKeyEvent.class).orderBy("event"));
    }

    public void saveFunction(XKeyEvent event) throws DbException {
        saveOrUpdate(event);
        // The row is read back after saving so that its id can be copied onto the caller's object;
        // findFirst must find it, or the next line throws.
        XKeyEvent eventFromDb = findFirst(event);
        event.id = eventFromDb.id;
    }

}
