/*
 * Maps one message of a chat session to the SessionInfo table and links it to its Session and
 * sending User through the SessionId and send_user_id columns. Stored fields hold the content,
 * thumbnail, type code, timestamps, coordinates and transfer state. Fields marked @Transient,
 * including the static type codes, the local File and progress, have no column. Accessors only
 * read and write fields, with no checks.
 */
package org.galdara.cg.db.entity;

import java.io.File;
import java.util.Date;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Foreign;
import org.galdara.cg.xutils.db.annotation.NoAutoIncrement;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Transient;

@Table(name = "SessionInfo")
public class SessionInfo extends EntityBase {
	private static final long serialVersionUID = 6848663159036639501L;
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int SENDING = 2;
	/**
	 * Message type codes kept as ints, while type stores its code as text, so the default "0" of
	 * type matches messageType.
	 */
	@Transient
	public static final int messageType = 0;
	@Transient
	public static final int audioType = 1;
	@Transient
	public static final int pictureType = 2;
	@Transient
	public static final int videoType = 3;
	@Transient
	public static final int pjdType = 6;
	@Foreign(column = "SessionId", foreign = "id")
	public Session session;
	@Foreign(column = "send_user_id", foreign = "id")
	public User sendUser;

	@Column(column = "content")
	public String content;

	@Column(column = "thumbnail")
	public String thumbnail;

	@Transient
	public File file;

	/**
	 * Stored as a String although the codes above are ints, so compare against the text form, for
	 * example String.valueOf(videoType) gives "3".
	 */
	@Column(column = "type")
	public String type = "0";

	/**
	 * Both times default to the moment the object is created, in epoch milliseconds, and keep it
	 * until a setter replaces it.
	 */
	@Column(column = "sendTime")
	@NoAutoIncrement
	public Long sendTime = new Date().getTime();

	@Column(column = "receiveTime")
	@NoAutoIncrement
	public Long receiveTime = new Date().getTime();

	/**
	 * Starts at -1 rather than 0 until a value is set.
	 */
	@Column(column = "playTime")
	@NoAutoIncrement
	public Integer playTime = -1;
	// lat,lng
	@Column(column = "lat")
	public Double lat;
	@Column(column = "lng")
	public Double lng;
	/**
	 * Package-private unlike the other columns, so code outside the package reaches it only
	 * through getFileLength and setFileLength.
	 */
	@Column(column = "fileLength")
	@NoAutoIncrement
	int fileLength = 0;
	@Column(column = "isSendFail")
	@NoAutoIncrement
	public Integer isSendFail = 0;
	@Column(column = "upLoadper")
	public String upLoadper;
	@Column(column = "downLoadper")
	public String downLoadper;
	/**
	 * Transient, so this value has no column and is not written with the row.
	 */
	@Transient
	public long progress;

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public Long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Integer getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Integer playTime) {
		this.playTime = playTime;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public User getSendUser() {
		return sendUser;
	}

	public void setSendUser(User sendUser) {
		this.sendUser = sendUser;
	}

	public Integer getIsSendFail() {
		return isSendFail;
	}

	public void setIsSendFail(Integer isSendFail) {
		this.isSendFail = isSendFail;
	}

	public String getUpLoadper() {
		return upLoadper;
	}

	public void setUpLoadper(String upLoadper) {
		this.upLoadper = upLoadper;
	}

	public String getDownLoadper() {
		return downLoadper;
	}

	public void setDownLoadper(String downLoadper) {
		this.downLoadper = downLoadper;
	}

	/**
	 * Static getters return the constants above; pjdType has no getter and is read directly.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static int getMessagetype() {
		return messageType;
	}

	public static int getAudiotype() {
		return audioType;
	}

	public static int getPicturetype() {
		return pictureType;
	}

	public static int getVideotype() {
		return videoType;
	}


}
