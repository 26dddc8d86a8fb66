/*
 * Stores pairs of an info id and a session id in session_fail_info; unlike the other entities it
 * does not extend EntityBase.
 */
package org.galdara.cg.db.entity;

import java.io.Serializable;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "session_fail_info")
public class SessiondFailInfo implements Serializable{
	
	@Column(column = "info_id")
	public Long info_id;

	@Column(column = "session_id")
	public Long session_id;

}
