/*
 * Database entity for one pushed message in the message table; MessageUtil finds records for
 * deletion by the packet id column.
 */
package org.pellarex.spw.extend.xmpp.client;

import org.galdara.cg.db.entity.EntityBase;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

/**
 * 解析获得到的消息
 * @ClassName: Messages 
 */
@Table(name = "message")
public class Messages extends EntityBase {
	/**
	 * Column name reused by MessageUtil's where clause, which keeps the query and the mapping in
	 * step.
	 */
	public static final String PACKETID = "packetId";
	public static final long serialVersionUID = 2461013178063848128L;
	@Column(column = PACKETID)
	public String packetId;
	@Column(column = "toClient")
	public String toClient;
	@Column(column = "title")
	public String title;
	@Column(column = "message")
	public String message;
	/**
	 * 消息发送者
	 */
	@Column(column = "form")
	public String form;
	/**
	 * The only field in this class without a Column annotation.
	 */
	public String uri;
}
