package org.galdara.cg.db.entity;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Foreign;
import org.galdara.cg.xutils.db.annotation.Table;

/**
 * An SOS received from another user, with its sender, place and recorded audio file.
 */
@Table(name = "SOSInfo")
public class SOSInfo extends EntityBase {

	private static final long serialVersionUID = 5128870137596142033L;

	@Foreign(column = "user_id", foreign = "id")
	public User user;
	@Column(column = "userServerId")
	public long userServerId;
	@Column(column = "title")
	public String title;
	@Column(column = "address")
	public String address;
	/**
	 * Sent time, formatted "yyyy-MM-dd HH:mm:ss".
	 */
	@Column(column = "time")
	public String time;
	/**
	 * Name of the audio file under the account's sosreceive folder.
	 */
	@Column(column = "fileName")
	public String fileName;
	/**
	 * Length of the recording in seconds.
	 */
	@Column(column = "recordTime")
	public int recordTime;
	@Column(column = "lat")
	public double lat;
	/**
	 * Longitude.
	 */
	@Column(column = "log")
	public double log;
}
