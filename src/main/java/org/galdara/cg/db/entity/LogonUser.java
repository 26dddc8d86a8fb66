package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

/**
 * An account that has logged in on this device, with its plain password, kept in cg.db by
 * LogonUserDao. The default user is logged in again automatically.
 */
@Table(name = "LogonUser")
public class LogonUser extends EntityBase {

	private static final long serialVersionUID = -3216405427812310147L;

	@Column(column = "account")
	public String account;
	@Column(column = "password")
	public String password;
	@Column(column = "isDefaultUser")
	public boolean isDefaultUser;

	public String getAccount() {
		return account;
	}
}
