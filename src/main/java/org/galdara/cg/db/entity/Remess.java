/*
 * Stores one report in table RemessInfo: its server-side remessId, thumbnail path, time and
 * address text, content, status and tracking code.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "RemessInfo")
public class Remess extends EntityBase {

	@Column(column = "remessId")
	public long remessId; // 网络上报的id

	@Column(column = "thumbnailPath")
	public String thumbnailPath;
	
	@Column(column = "time")
	public String time;
	@Column(column = "address")
	public String address;
	@Column(column = "content")
	public String content;
	@Column(column = "status")
	public String status;
	@Column(column = "trackCode")
	public String trackCode;
}
