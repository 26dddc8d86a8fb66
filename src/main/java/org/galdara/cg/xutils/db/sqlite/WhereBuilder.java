package org.galdara.cg.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from conditions joined by AND; values go as bind arguments. A null value
 * with "=" becomes IS NULL, with "!=" or "&lt;&gt;" IS NOT NULL.
 */
public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	/** Adds a condition given as raw SQL. */
	public WhereBuilder expr(String sql) {
		join().append('(').append(sql).append(')');
		return this;
	}

	WhereBuilder and(String columnName, String op, Object value) {
		StringBuilder sb = join().append(columnName);
		if (value == null && "=".equals(op.trim())) {
			sb.append(" IS NULL");
		} else if (value == null && ("!=".equals(op.trim()) || "<>".equals(op.trim()))) {
			sb.append(" IS NOT NULL");
		} else {
			sb.append(' ').append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	boolean isEmpty() {
		return clause.length() == 0;
	}

	/** Appends " WHERE clause" to sqlInfo, or nothing when there is no condition. */
	public SqlInfo appendTo(SqlInfo sqlInfo) {
		return isEmpty() ? sqlInfo : sqlInfo.append(" WHERE " + clause, args);
	}

	private StringBuilder join() {
		return clause.length() == 0 ? clause : clause.append(" AND ");
	}
}
