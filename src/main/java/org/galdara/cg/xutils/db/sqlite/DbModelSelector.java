package org.galdara.cg.xutils.db.sqlite;

/**
 * A query for raw rows ({@link org.galdara.cg.xutils.db.table.DbModel}) of an entity's table: the
 * given column expressions (all columns when none) under the selector's conditions and order.
 */
public class DbModelSelector {
	private final Selector selector;
	private final String[] columnExpressions;

	public DbModelSelector(Selector selector, String... columnExpressions) {
		this.selector = selector;
		this.columnExpressions = columnExpressions;
	}

	public Class<?> getEntityType() {
		return selector.getEntityType();
	}

	public SqlInfo toSqlInfo(String tableName) {
		String columns = columnExpressions.length == 0 ? "*" : android.text.TextUtils.join(", ", columnExpressions);
		return selector.toSqlInfo("SELECT " + columns + " FROM \"" + tableName + "\"");
	}
}
