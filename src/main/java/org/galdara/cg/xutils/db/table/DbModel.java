package org.galdara.cg.xutils.db.table;

import java.util.HashMap;

/**
 * One result row read without an entity: column name to its value as text (null for NULL).
 */
public class DbModel extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
