package org.galdara.cg.xutils.db.sqlite;

import java.io.Serializable;
import java.util.List;

import org.galdara.cg.xutils.DbUtils;
import org.galdara.cg.xutils.exception.DbException;

/**
 * Set on a {@code @Finder} field when its entity is read: finds the target rows whose
 * targetColumn equals the value only when asked. Serializable with its entity; a deserialized
 * copy has no database to ask.
 */
public class FinderLazyLoader<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final transient DbUtils db;
	private final Class<T> targetType;
	private final String targetColumn;
	private final Object value;

	public FinderLazyLoader(DbUtils db, Class<T> targetType, String targetColumn, Object value) {
		this.db = db;
		this.targetType = targetType;
		this.targetColumn = targetColumn;
		this.value = value;
	}

	public List<T> getAllFromDb() throws DbException {
		return db.findAll(Selector.from(targetType).where(targetColumn, "=", value));
	}
}
