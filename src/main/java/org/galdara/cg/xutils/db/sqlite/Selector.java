package org.galdara.cg.xutils.db.sqlite;

import java.util.Collections;

/**
 * A query on one entity type: conditions, order, limit and offset. Every method changes this
 * selector and returns it.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where = WhereBuilder.b();
	private final StringBuilder orderBy = new StringBuilder();
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** Replaces the conditions by this one. */
	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	/** Replaces the conditions by those of whereBuilder (none when null). */
	public Selector where(WhereBuilder whereBuilder) {
		where = whereBuilder == null ? WhereBuilder.b() : whereBuilder;
		return this;
	}

	/** Adds a condition. */
	public Selector and(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	/** Adds a condition, like {@link #and(String, String, Object)}. */
	public Selector expr(String columnName, String op, Object value) {
		return and(columnName, op, value);
	}

	/** Adds a condition given as raw SQL. */
	public Selector expr(String sql) {
		where.expr(sql);
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? "" : ", ").append(columnName).append(desc ? " DESC" : "");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	/** The query that starts with head (e.g. "SELECT * FROM t") and ends with this selector's clauses. */
	public SqlInfo toSqlInfo(String head) {
		SqlInfo sqlInfo = where.appendTo(new SqlInfo(head));
		if (orderBy.length() > 0)
			sqlInfo.append(" ORDER BY " + orderBy, Collections.emptyList());
		if (limit >= 0 || offset != 0)
			sqlInfo.append(" LIMIT " + limit + " OFFSET " + offset, Collections.emptyList());
		return sqlInfo;
	}
}
