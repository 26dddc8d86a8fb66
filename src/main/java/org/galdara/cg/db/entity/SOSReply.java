/*
 * Records one user's acceptance of an SOS request, storing the accept time and foreign links to
 * the SOSInfo through sosinfo_id and to the User through user_id. The remaining fields have no
 * column annotation and carry the accepting user's ids and name, a title, and coordinates in lat
 * and log.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Foreign;

public class SOSReply extends EntityBase {

	private static final long serialVersionUID = 2155429437948795150L;

	@Column(column = "acceptTime")
	public long acceptTime;
	@Foreign(column = "sosinfo_id", foreign = "id")
	public SOSInfo sosInfo;
	@Foreign(column = "user_id", foreign = "id")
	public User user;
	public long acceptRescueUserId;
	public long user_serverId; 
	public String acceptUserName;
    public String title;
    public double lat;
    public double log;
	public long getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(long acceptTime) {
		this.acceptTime = acceptTime;
	}
	public SOSInfo getSosInfo() {
		return sosInfo;
	}
	public void setSosInfo(SOSInfo sosInfo) {
		this.sosInfo = sosInfo;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
