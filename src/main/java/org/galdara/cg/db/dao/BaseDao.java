/*
 * Base for every DAO here. It opens a DbUtils database and forwards saving, updating, deleting,
 * querying, counting and raw SQL calls to it, so subclasses only add their own queries. The
 * one-argument constructor gives each account its own base.db under Contents.SDPATH; the
 * three-argument one opens a named database for shared data. The class also acts as the upgrade
 * listener, which DbUtils calls with the old and new version so onUpgrade can replay schema
 * changes step by step.
 */
package org.galdara.cg.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.File;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.xutils.DbUtils;
import org.galdara.cg.xutils.db.sqlite.DbModelSelector;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.SqlInfo;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.db.table.DbModel;
import org.galdara.cg.xutils.exception.DbException;

public class BaseDao implements DbUtils.DbUpgradeListener{
	/**
	 * Version passed for per-account databases. onUpgrade holds one case per version number up to
	 * this value.
	 */
	private final static int DB_VERSION = 5;
	private DbUtils db;
	/**
	 * Account whose directory holds the database. It stays null when the three-argument
	 * constructor is used.
	 */
	public String account;
	/**
     * 在sdcard下按当前账号目录创建数据库
     * @param context
     */
    public BaseDao(Context context){
    	// Constants.Account takes precedence; App.currentUser is only consulted when it is null.
    	// If both are null, the string concatenation puts the text null in the path as the
    	// directory name.
    	account = Constants.Account;
    	if(account==null&&App.currentUser!=null)
    			account = App.currentUser.account;
		String path = Contents.SDPATH + account +"/";
		File file = new File(path);
		// mkdir creates only the last directory, so Contents.SDPATH itself must already exist.
		if(!file.exists())
			file.mkdir();
    	// The database file is base.db inside the account directory, for example SDPATH +
    	// "u1/base.db" for account u1.
    	db = DbUtils.create(context,
    			null, path+"base.db", DB_VERSION, this);
    	// Field initializers run before the constructor body, so debug is already false here even
    	// though it is declared below.
    	if (debug)
    		db = db.configDebug(debug);
    }
    
    private boolean debug = false;
    /**
     * 公有数据库存取
     * @param context
     * @param DB_NAME 数据库名称
     * @param DB_VERSION 数据库版本号
     */
    public BaseDao(Context context, String DB_NAME, int DB_VERSION) {
    	// DB_NAME is passed to DbUtils as is; LogonUserDao supplies a full path under
    	// Contents.SDPATH. This constructor does not set the account field.
    	db = DbUtils.create(context,
    			null, DB_NAME, DB_VERSION, this);
		if (debug)
    		db = db.configDebug(debug);
	}
	
	/**
	 * 数据库升级(所带的这个数据库版本只会增，不会减)
	 */
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		// The loop is inclusive at both ends and starts at oldVersion itself, so going from 3 to 5
		// runs cases 3, 4 and 5, and version 1 has no case. Each step catches its own DbException,
		// so a failing ALTER is printed and later steps still run.
		for (int i = oldVersion; i <= newVersion; i++) {
			switch (i) {
			case 2:
				try {
					// 向ClueAttachment表中添加属性
					String sql = "ALTER TABLE ClueAttachment ADD COLUMN thumbnailPath TEXT;";
					db.execNonQuery(sql);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					// 向Session表中添加属性
					String sql = "ALTER TABLE Session ADD COLUMN type int;";
					db.execNonQuery(sql);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					// 向Session表中添加属性
					String sql = "ALTER TABLE Session ADD COLUMN state int;";
					db.execNonQuery(sql);
					// Rows that existed before the column was added get state 4.
					sql = "UPDATE Session SET state=4 WHERE state ISNULL;";
					db.execNonQuery(sql);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					// The five columns share one try block, so if one ALTER fails, the ones after
					// it in this step are skipped.
					db.execNonQuery("ALTER TABLE User ADD COLUMN sex text;");
					db.execNonQuery("ALTER TABLE User ADD COLUMN job text;");
					db.execNonQuery("ALTER TABLE User ADD COLUMN address text;");
					db.execNonQuery("ALTER TABLE User ADD COLUMN telephone text;");
					db.execNonQuery("ALTER TABLE User ADD COLUMN remarks text;");
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * 删除指定表
     * @param entityType
     */
    public void clearTable(Class<?> entityType)throws DbException{
    	// Drops the table itself, not just its rows.
    	db.dropTable(entityType);
    }
    
    /**
     * 将保存或更新当前实体.
     */
    public void saveOrUpdate(Object entity) throws DbException{
    	db.saveOrUpdate(entity);
    }
    
    /**
     * 将保存或更新当前实体列表.
     */
    public void saveOrUpdateAll(List<?> entities) throws DbException{
    	db.saveOrUpdateAll(entities);
    }
    
    /**
	 * 保存实体, 如果已存在, 将会覆盖已存在的值
	 */
    public void replace(Object entity) throws DbException{
    	db.replace(entity);
    }
    
    /**
     * 保存数据列表, 如果数据已经存在, 将会覆盖已存在的值
     */
    public void replaceAll(List<?> entities)  throws DbException{
    	db.replaceAll(entities);
    }
	
	
	/**
	 * 保存一个实体
	 */
	public void save(Object entity) throws DbException{
		db.save(entity);
	}
	
	/**
	 * 保存一个列表的实体
	 */
	public void saveAll(List<?> entities) throws DbException{
		db.saveAll(entities);
	}
	
	/**
     * 保存实体，并返回执行状态.
     */
    public boolean saveBindingId(Object entity) throws DbException{
    	return db.saveBindingId(entity);
    }
    
    /**
     * 保存实体列表.
     */
    public void saveBindingIdAll(List<?> entities) throws DbException{
    	db.saveBindingIdAll(entities);
    }
    
    /**
	 * 删除指定Id的实体
	 */
    public void deleteById(Class<?> entityType, Object idValue)throws DbException{
    	db.deleteById(entityType, idValue);
    }
    
    /**
     * 根据实体类或更多属性删除数据.
     */
	public void delete(Object entity) throws DbException{
    	db.delete(entity);
    }
	
	/**
	 * 删除指定实体的多条数据
	 * @param entityType
	 * @param whereBuilder
	 */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder)throws DbException{
    	db.delete(entityType, whereBuilder);
    }

	/**
	 * 删除多个实体
	 * @param entities
	 */
    public void deleteAll(List<?> entities) throws DbException{
    	db.deleteAll(entities);
    }
	
    /**
     * 删除同一类型多个实体
     * @param entityType
     * @throws DbException
     */
    public void deleteAll(Class<?> entityType)throws DbException{
    	delete(entityType,null);
    }
    
    /**
     * 根据实体类或更多属性更新数据.
     */
	public void update(Object entity, String... updateColumnNames) throws DbException{
    	db.update(entity, updateColumnNames);
    }
	
    /**
     * 按whereBuilder指定条件更新数据.
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException{
    	db.update(entity,whereBuilder,updateColumnNames);
    }
    
    /**
     * 对象列表更新数据.
     */
    public void updateAll(List<?> entities,String... updateColumnNames)throws DbException{
		db.updateAll(entities, updateColumnNames);
	}
    
    /**
     * 按whereBuilder指定条件对象列表更新数据.
     */
    public void updateAll(List<?> entities,WhereBuilder whereBuilder,String... updateColumnNames)throws DbException{
    	db.updateAll(entities, whereBuilder,updateColumnNames);
    }
	
    /**
	 * 查找指定id的实体
	 */
    public <T> T findById(Class<T> entityType, Object idValue)throws DbException{
    	return db.findById(entityType, idValue);
    }
    
    /**
     * 查找selector规则下第一个实体
     */
    public <T> T findFirst(Selector selector)throws DbException{
    	return db.findFirst(selector);
    }
    
    /**
     * 查找第一个实体
     */
    public <T> T findFirst(Class<T> entityType)throws DbException{
    	// The Class and Class-plus-WhereBuilder overloads of findFirst, findAll and count all
    	// build a Selector from the type and delegate to the Selector version.
    	return findFirst(Selector.from(entityType));
    }
    
    /**
     * 查找选择的第一个实体
     */
    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder)throws DbException{
    	return findFirst(Selector.from(entityType).where(whereBuilder));
    }
    
    /**
     * 查找与实体匹配的第一条记录
     */
    public <T> T findFirst(Object entity)throws DbException{
    	return db.findFirst(entity);
    }
    
    /**
     * 查找所有匹配的记录
     */
    public <T> List<T> findAll(Selector selector)throws DbException,SQLiteDiskIOException{
    	// SQLiteDiskIOException is unchecked, so listing it does not force callers to handle it.
    	return db.findAll(selector);
    }
    
    /**
     * 查找所有的实体
     */
    public <T> List<T> findAll(Class<T> entityType)throws DbException{
    	return findAll(Selector.from(entityType));
    }
    
    /**
     * 查找所有选择的实体
     */
    public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder)throws DbException{
    	return findAll(Selector.from(entityType).where(whereBuilder));
    }
    
    /**
     * 查询匹配记录
     */
    public <T> List<T> findAll(Object entity)throws DbException{
    	return db.findAll(entity);
    }
    
    /**
     * 查询第一个匹配的记录
     */
    public DbModel findDbModelFirst(SqlInfo sqlInfo)throws DbException{
    	return db.findDbModelFirst(sqlInfo);
    }
    
    public DbModel findDbModelFirst(DbModelSelector selector)throws DbException{
    	return db.findDbModelFirst(selector);
    }
    
    /**
     * 查询所有匹配记录
     */
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo)throws DbException{
    	return db.findDbModelAll(sqlInfo);
    }
    
    /**
     * 查询所有的记录
     */
    public List<DbModel> findDbModelAll(DbModelSelector selector)throws DbException{
    	return db.findDbModelAll(selector);
    }
	
    /**
     * 获取指定类型的条数
     */
    public long count(Selector selector)throws DbException{
    	return db.count(selector);
    }
    
    /**
     * 获取指定类型的条数
     */
    public long count(Class<?> entityType)throws DbException{
    	return count(Selector.from(entityType));
    }
    
    /**
     * 获取指定的条数
     */
    public long count(Class<?> entityType, WhereBuilder whereBuilder)throws DbException{
    	return count(Selector.from(entityType).where(whereBuilder));
    }
    
    /**
     * 获取指定类型的条数
     */
    public long count(Object entity)throws DbException{
    	return db.count(entity);
    }
    
    /**
     * 更新数据
     * @param sqlInfo
     */
    public void execNonQuery(SqlInfo sqlInfo)throws DbException{
    	db.execNonQuery(sqlInfo);
	}
	
	/**
     * 更新数据
     * @param sql
     */
    public void execNonQuery(String sql)throws DbException{
    	db.execNonQuery(sql);
	}
    
    /**
     * 数据库语句
     * @param sqlInfo
     */
    public Cursor execQuery(SqlInfo sqlInfo)throws DbException{
    	// The returned Cursor is left open for the caller to close.
    	return db.execQuery(sqlInfo);
	}
	
	/**
     * 数据库语句
     * @param sql
     */
    public Cursor execQuery(String sql)throws DbException{
    	return db.execQuery(sql);
	}
    
    /**
     * 判断表是否存在
     */
    public boolean tableIsExist(Class<?> entityType)throws DbException{
    	return db.tableIsExist(entityType);
    }
    
    /**
     * 创建表(如果不存在)
     */
    public void createTableIfNotExist(Class<?> entityType)throws DbException{
    	db.createTableIfNotExist(entityType);
    }
	
	/**
	 * 打开事务功能
	 */
	public void openTransaction(){
		// This only sets the DbUtils allow-transaction flag; it does not begin or commit anything
		// itself. The flag stays on for every later call on this instance until closeTransaction.
		db.configAllowTransaction(true);
	}
	/**
	 * 关闭事务功能(一般都在批量保存时使用)
	 */
	public void closeTransaction(){
		db.configAllowTransaction(false);
	}
	
	
}
