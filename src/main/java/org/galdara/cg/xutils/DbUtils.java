package org.galdara.cg.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.galdara.cg.utils.Logger;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Finder;
import org.galdara.cg.xutils.db.annotation.Foreign;
import org.galdara.cg.xutils.db.annotation.Id;
import org.galdara.cg.xutils.db.annotation.NoAutoIncrement;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Transient;
import org.galdara.cg.xutils.db.annotation.Unique;
import org.galdara.cg.xutils.db.sqlite.DbModelSelector;
import org.galdara.cg.xutils.db.sqlite.FinderLazyLoader;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.SqlInfo;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.db.table.DbModel;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.util.IOUtils;

/**
 * A small ORM on one SQLite file. An entity class maps to the table of its {@code @Table} name (or
 * simple class name); its columns are the non-static fields of the class and its superclasses that
 * carry {@code @Column}, {@code @Id} or {@code @Foreign}, or are of a plain type (text, number,
 * boolean, Date, byte[]), except {@code @Transient} ones. A table is created when first used.
 * Values always go as bind arguments. All instances on one path share one open database.
 */
public class DbUtils {

	/** Told when the file's version is older than the one asked for; the new version is set after. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final String TAG = "DbUtils";
	private static final Map<String, SQLiteDatabase> OPENED = new HashMap<String, SQLiteDatabase>();
	private static final Map<Class<?>, Mapping> MAPPINGS = new HashMap<Class<?>, Mapping>();

	private final SQLiteDatabase database;
	private boolean debug;
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or creates) the database dbName, under dbDir when that is not null. An absolute dbName
	 * is the file itself, a bare name lies in the app's databases folder.
	 */
	public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		String name = dbDir == null ? dbName : new File(dbDir, dbName).getPath();
		String path = context.getDatabasePath(name).getPath();
		SQLiteDatabase database = OPENED.get(path);
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			OPENED.put(path, database);
		}
		DbUtils db = new DbUtils(database);
		int oldVersion = database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && oldVersion < dbVersion && listener != null)
				listener.onUpgrade(db, oldVersion, dbVersion);
			database.setVersion(dbVersion);
		}
		return db;
	}

	/** Logs every statement when on. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** When on, the list operations (saveAll, updateAll...) run each in one transaction. */
	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	// ---- write

	/** Inserts a new row; an auto-increment id is given by SQLite and set on the entity. */
	public void save(Object entity) throws DbException {
		insert(entity, false);
	}

	public void saveAll(List<?> entities) throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				save(entity);
			}
		});
	}

	/** Like {@link #save(Object)}; answers whether a row was inserted. */
	public boolean saveBindingId(Object entity) throws DbException {
		return insert(entity, false);
	}

	public void saveBindingIdAll(List<?> entities) throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				saveBindingId(entity);
			}
		});
	}

	/** Inserts, replacing the row that has the same id or unique value. */
	public void replace(Object entity) throws DbException {
		insert(entity, true);
	}

	public void replaceAll(List<?> entities) throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				replace(entity);
			}
		});
	}

	/** Updates the row with the entity's id when there is one, else inserts. */
	public void saveOrUpdate(Object entity) throws DbException {
		Mapping m = prepare(entity.getClass());
		Object id = m.id == null ? null : get(m.id.field, entity);
		if (m.isSet(id) && count(m, WhereBuilder.b(m.id.name, "=", id)) > 0)
			update(entity);
		else
			insert(entity, false);
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				saveOrUpdate(entity);
			}
		});
	}

	/** Writes the given columns (all when none) to the row with the entity's id. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		Mapping m = prepare(entity.getClass());
		update(entity, WhereBuilder.b(m.id().name, "=", m.requireId(entity)), updateColumnNames);
	}

	/** Writes the given columns (all when none) of the entity to every row matching whereBuilder. */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		Mapping m = prepare(entity.getClass());
		List<Prop> props = new ArrayList<Prop>();
		if (updateColumnNames == null || updateColumnNames.length == 0) {
			for (Prop p : m.props.values())
				if (p != m.id)
					props.add(p);
		} else {
			for (String name : updateColumnNames)
				props.add(m.prop(name, true));
		}
		StringBuilder sql = new StringBuilder("UPDATE \"").append(m.table).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Prop p : props) {
			sql.append(args.isEmpty() ? "\"" : ", \"").append(p.name).append("\" = ?");
			args.add(p.value(entity));
		}
		SqlInfo sqlInfo = new SqlInfo(sql.toString(), args.toArray());
		exec(whereBuilder == null ? sqlInfo : whereBuilder.appendTo(sqlInfo));
	}

	public void updateAll(List<?> entities, final String... updateColumnNames) throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				update(entity, updateColumnNames);
			}
		});
	}

	public void updateAll(List<?> entities, final WhereBuilder whereBuilder, final String... updateColumnNames)
			throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				update(entity, whereBuilder, updateColumnNames);
			}
		});
	}

	// ---- delete

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		delete(entityType, WhereBuilder.b(prepare(entityType).id().name, "=", idValue));
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) throws DbException {
		deleteById(entity.getClass(), prepare(entity.getClass()).requireId(entity));
	}

	/** Deletes the rows matching whereBuilder, all rows when it is null. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		SqlInfo sqlInfo = new SqlInfo("DELETE FROM \"" + prepare(entityType).table + "\"");
		exec(whereBuilder == null ? sqlInfo : whereBuilder.appendTo(sqlInfo));
	}

	public void deleteAll(List<?> entities) throws DbException {
		each(entities, new EntityOp() {
			public void apply(Object entity) throws DbException {
				delete(entity);
			}
		});
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec(new SqlInfo("DROP TABLE IF EXISTS \"" + mapping(entityType).table + "\""));
	}

	// ---- read

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		return findFirst(Selector.from(entityType).where(prepare(entityType).id().name, "=", idValue));
	}

	/** The first entity the selector finds, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = find(selector, true);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first stored entity whose columns equal the entity's non-null ones, or null. */
	public <T> T findFirst(Object entity) throws DbException {
		return findFirst(selectorOf(entity));
	}

	/** Every entity the selector finds (an empty list when none); null while its table does not exist yet. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return tableIsExist(selector.getEntityType()) ? this.<T>find(selector, false) : null;
	}

	/** Every stored entity whose columns equal the entity's non-null ones. */
	public <T> List<T> findAll(Object entity) throws DbException {
		return findAll(selectorOf(entity));
	}

	public long count(Selector selector) throws DbException {
		Mapping m = prepare(selector.getEntityType());
		return longValue(selector.toSqlInfo("SELECT COUNT(*) FROM \"" + m.table + "\""));
	}

	public long count(Object entity) throws DbException {
		return count(selectorOf(entity));
	}

	public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
		List<DbModel> list = models(sqlInfo, true);
		return list.isEmpty() ? null : list.get(0);
	}

	public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
		return findDbModelFirst(selector.toSqlInfo(prepare(selector.getEntityType()).table));
	}

	public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
		return models(sqlInfo, false);
	}

	public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
		return findDbModelAll(selector.toSqlInfo(prepare(selector.getEntityType()).table));
	}

	// ---- raw SQL and schema

	public void execNonQuery(String sql) throws DbException {
		exec(new SqlInfo(sql));
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		exec(sqlInfo);
	}

	/** The caller closes the cursor. */
	public Cursor execQuery(String sql) throws DbException {
		return query(new SqlInfo(sql));
	}

	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		return query(sqlInfo);
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		return longValue(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				mapping(entityType).table)) > 0;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		prepare(entityType);
	}

	// ---- internals

	private interface EntityOp {
		void apply(Object entity) throws DbException;
	}

	private void each(List<?> entities, EntityOp op) throws DbException {
		boolean tx = allowTransaction;
		if (tx)
			database.beginTransaction();
		try {
			for (Object entity : entities)
				op.apply(entity);
			if (tx)
				database.setTransactionSuccessful();
		} finally {
			if (tx)
				database.endTransaction();
		}
	}

	private boolean insert(Object entity, boolean replace) throws DbException {
		Mapping m = prepare(entity.getClass());
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Prop p : m.props.values()) {
			Object value = p.value(entity);
			// A new row takes its auto-increment id from SQLite; replace keeps an id that is set.
			if (p == m.id && m.autoId && !(replace && m.isSet(value)))
				continue;
			columns.append(args.isEmpty() ? "\"" : ", \"").append(p.name).append('"');
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(value);
		}
		String sql = "INSERT" + (replace ? " OR REPLACE" : "") + " INTO \"" + m.table + "\""
				+ (args.isEmpty() ? " DEFAULT VALUES" : " (" + columns + ") VALUES (" + marks + ")");
		Object[] bindArgs = new SqlInfo(sql, args.toArray()).getBindArgs();
		log(sql);
		SQLiteStatement statement = null;
		long rowId;
		try {
			statement = database.compileStatement(sql);
			for (int i = 0; i < bindArgs.length; i++)
				DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
			rowId = statement.executeInsert();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			IOUtils.closeQuietly(statement);
		}
		if (rowId == -1)
			return false;
		if (m.id != null && m.autoId) {
			Class<?> t = m.id.field.getType();
			set(m.id.field, entity, t == int.class || t == Integer.class ? (Object) Integer.valueOf((int) rowId) : Long.valueOf(rowId));
		}
		return true;
	}

	private Selector selectorOf(Object entity) throws DbException {
		Mapping m = prepare(entity.getClass());
		Selector selector = Selector.from(entity.getClass());
		for (Prop p : m.props.values()) {
			Object value = p.value(entity);
			if (value != null)
				selector.and(p.name, "=", value);
		}
		return selector;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> find(Selector selector, boolean firstOnly) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		Mapping m = prepare(type);
		List<T> list = new ArrayList<T>();
		Cursor c = query(selector.toSqlInfo("SELECT * FROM \"" + m.table + "\""));
		try {
			while (c.moveToNext()) {
				list.add(read(m, type, c));
				if (firstOnly)
					break;
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			IOUtils.closeQuietly(c);
		}
		return list;
	}

	/** One row as an entity; foreign entities are read from their tables, finders set. */
	@SuppressWarnings("unchecked")
	private <T> T read(Mapping m, Class<T> type, Cursor c) throws DbException {
		T entity;
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new DbException(e);
		}
		for (int i = 0; i < c.getColumnCount(); i++) {
			Prop p = m.prop(c.getColumnName(i), false);
			if (p == null || c.isNull(i))
				continue;
			if (p.foreign != null)
				set(p.field, entity, findFirst(Selector.from(p.field.getType()).where(p.foreign.foreign(), "=", c.getString(i))));
			else
				set(p.field, entity, readValue(c, i, p.field.getType()));
		}
		for (Field f : m.finders) {
			Finder finder = f.getAnnotation(Finder.class);
			Class<?> target = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
			Object value = get(m.prop(finder.valueColumn(), true).field, entity);
			set(f, entity, new FinderLazyLoader<Object>(this, (Class<Object>) target, finder.targetColumn(), value));
		}
		return entity;
	}

	private static Object readValue(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == short.class || t == Short.class)
			return c.getShort(i);
		if (t == byte.class || t == Byte.class)
			return (byte) c.getInt(i);
		if (t == Date.class)
			return new Date(c.getLong(i));
		return c.getBlob(i);
	}

	private List<DbModel> models(SqlInfo sqlInfo, boolean firstOnly) throws DbException {
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor c = query(sqlInfo);
		try {
			while (c.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++)
					model.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : c.getString(i));
				list.add(model);
				if (firstOnly)
					break;
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			IOUtils.closeQuietly(c);
		}
		return list;
	}

	private long count(Mapping m, WhereBuilder where) throws DbException {
		return longValue(where.appendTo(new SqlInfo("SELECT COUNT(*) FROM \"" + m.table + "\"")));
	}

	private long longValue(SqlInfo sqlInfo) throws DbException {
		Cursor c = query(sqlInfo);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			IOUtils.closeQuietly(c);
		}
	}

	private void exec(SqlInfo sqlInfo) throws DbException {
		log(sqlInfo.getSql());
		try {
			database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private Cursor query(SqlInfo sqlInfo) throws DbException {
		log(sqlInfo.getSql());
		try {
			return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrings());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void log(String sql) {
		if (debug)
			Logger.d(TAG, sql);
	}

	/** The mapping of the class, with its table created if it does not exist. */
	private Mapping prepare(Class<?> type) throws DbException {
		Mapping m = mapping(type);
		if (m.create == null) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(m.table).append("\" (");
			String separator = "\"";
			for (Prop p : m.props.values()) {
				sql.append(separator).append(p.name).append("\" ").append(p.sqlType());
				if (p == m.id)
					sql.append(m.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				if (p.field.isAnnotationPresent(Unique.class))
					sql.append(" UNIQUE");
				separator = ", \"";
			}
			m.create = sql.append(')').toString();
		}
		exec(new SqlInfo(m.create));
		return m;
	}

	private static synchronized Mapping mapping(Class<?> type) {
		Mapping m = MAPPINGS.get(type);
		if (m == null) {
			m = new Mapping(type);
			MAPPINGS.put(type, m);
		}
		return m;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		return t == byte[].class ? "BLOB" : null;
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The table and columns of one entity class. */
	private static final class Mapping {
		final String table;
		/** Columns by lower-case name. */
		final Map<String, Prop> props = new LinkedHashMap<String, Prop>();
		final List<Field> finders = new ArrayList<Field>();
		Prop id;
		boolean autoId;
		/** CREATE TABLE IF NOT EXISTS statement, made on first use. */
		String create;

		Mapping(Class<?> type) {
			Table t = type.getAnnotation(Table.class);
			table = t != null && t.name().length() > 0 ? t.name() : type.getSimpleName();
			List<Class<?>> hierarchy = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
				hierarchy.add(0, c);
			// Superclass columns (the ids of EntityBase) come first; a subclass field takes over a
			// column of the same name.
			for (Class<?> c : hierarchy) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Transient.class))
						continue;
					f.setAccessible(true);
					if (f.isAnnotationPresent(Finder.class)) {
						finders.add(f);
						continue;
					}
					Column column = f.getAnnotation(Column.class);
					Foreign foreign = f.getAnnotation(Foreign.class);
					if (column == null && foreign == null && !f.isAnnotationPresent(Id.class) && sqlType(f.getType()) == null)
						continue;
					String name = foreign != null ? foreign.column()
							: column != null && column.column().length() > 0 ? column.column() : f.getName();
					props.put(name.toLowerCase(Locale.US), new Prop(f, name, foreign));
				}
			}
			for (Prop p : props.values())
				if (p.field.isAnnotationPresent(Id.class))
					id = p;
			if (id == null)
				id = props.get("id");
			if (id != null) {
				Class<?> it = id.field.getType();
				autoId = !id.field.isAnnotationPresent(NoAutoIncrement.class)
						&& (it == int.class || it == Integer.class || it == long.class || it == Long.class);
			}
		}

		Prop prop(String name, boolean required) throws DbException {
			Prop p = props.get(name.toLowerCase(Locale.US));
			if (p == null && required)
				throw new DbException("no column " + name + " in " + table);
			return p;
		}

		Prop id() throws DbException {
			if (id == null)
				throw new DbException("no id column in " + table);
			return id;
		}

		/** An id is set when not null and, for an auto-increment id, not 0. */
		boolean isSet(Object idValue) {
			return idValue != null && !(autoId && ((Number) idValue).longValue() == 0);
		}

		Object requireId(Object entity) throws DbException {
			Object value = get(id().field, entity);
			if (!isSet(value))
				throw new DbException("entity of " + table + " has no id");
			return value;
		}
	}

	/** One column: its field and name; a foreign column stores a value of the target entity. */
	private static final class Prop {
		final Field field;
		final String name;
		final Foreign foreign;

		Prop(Field field, String name, Foreign foreign) {
			this.field = field;
			this.name = name;
			this.foreign = foreign;
		}

		Object value(Object entity) throws DbException {
			Object value = get(field, entity);
			return foreign == null || value == null ? value
					: mapping(value.getClass()).prop(foreign.foreign(), true).value(value);
		}

		String sqlType() throws DbException {
			return foreign == null ? DbUtils.sqlType(field.getType())
					: mapping(field.getType()).prop(foreign.foreign(), true).sqlType();
		}
	}
}
