/*
 * Persists one counter row per file name in the upload table, tracking initial and remaining
 * counts under an integer id.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Id;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "upload")
public class Upload {
	@Id
	public int id;
	/**
	 * 初始化数量
	 */
	@Column(column = "allcount")
	public int allcount;
	/**
	 * 剩余数量
	 */
	@Column(column = "count")
	public int count;
	/**
	 * 不包含后缀名
	 */
	@Column(column = "filename")
	public String filename;
}
