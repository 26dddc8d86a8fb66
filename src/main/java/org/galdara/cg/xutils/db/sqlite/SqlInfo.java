package org.galdara.cg.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An SQL statement with its bind arguments, one per {@code ?} in order.
 */
public class SqlInfo {
	private final StringBuilder sql;
	private final List<Object> bindArgs = new ArrayList<Object>();

	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = new StringBuilder(sql);
		this.bindArgs.addAll(Arrays.asList(bindArgs));
	}

	/** Appends SQL text and the arguments of its placeholders. */
	public SqlInfo append(String sql, List<Object> args) {
		this.sql.append(sql);
		bindArgs.addAll(args);
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	/** Arguments as SQLite stores them: booleans as 1/0, dates as milliseconds. */
	public Object[] getBindArgs() {
		Object[] args = new Object[bindArgs.size()];
		for (int i = 0; i < args.length; i++) {
			Object v = bindArgs.get(i);
			args[i] = v instanceof Boolean ? Integer.valueOf((Boolean) v ? 1 : 0)
					: v instanceof Date ? Long.valueOf(((Date) v).getTime()) : v;
		}
		return args;
	}

	/**
	 * Arguments as strings for a query. A float is written through double so that it matches the
	 * REAL value it was stored as.
	 */
	public String[] getBindArgsAsStrings() {
		Object[] args = getBindArgs();
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object v = args[i] instanceof Float ? Double.valueOf(((Float) args[i]).doubleValue()) : args[i];
			strings[i] = v == null ? null : String.valueOf(v);
		}
		return strings;
	}
}
