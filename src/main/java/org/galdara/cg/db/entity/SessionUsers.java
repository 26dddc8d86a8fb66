/*
 * Links one session to one participant user, with each row stored in SessionUsers through
 * session_id and user_id columns that reference their ids.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Foreign;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "SessionUsers")
public class SessionUsers extends EntityBase {

	private static final long serialVersionUID = -7842485099789946180L;

	@Foreign(column = "session_id", foreign = "id")
	public Session session;

	@Foreign(column = "user_id", foreign = "id")
	public User participant;

}
