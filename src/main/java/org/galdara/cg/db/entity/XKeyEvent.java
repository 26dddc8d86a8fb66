/*
 * Maps a key event code to a function code in the xkeyevent table; event carries @Unique, so each
 * event has at most one row.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Unique;

@Table(name = "xkeyevent")
public class XKeyEvent extends EntityBase {
	private static final long serialVersionUID = -4358555441682681246L;
	/**
	 * 事件
	 */
	@Column(column = "event")
	@Unique
	public int event;
	/**
	 * 功能
	 */
	@Column(column = "function")
	public int function;

	public String functionStr;

}
