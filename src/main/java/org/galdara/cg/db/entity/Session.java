/*
 * Stores one conversation in table Session with name, state, type, last sender, a time string,
 * unread count and creation time. infoTime and creatTime both default to the moment the object is
 * constructed. The int constants are the codes written to state.
 */
package org.galdara.cg.db.entity;

import java.util.Date;

import org.galdara.cg.utils.DateUtil;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "Session")
public class Session extends EntityBase {
    
    /**
     * Codes for state: 11 sending, 12 receiving, -2 experience account, -1 invalid, 4 complete, 6
     * sent.
     */
    public static final int RECEIVE_STATE = 12;
    public final static int SEND_STATE = 11;
    /**
     * 标识处于体验账号情况*/
    public final static int EXPERIENCE = -2;
    /**
     * 标识无效信息*/
    public final static int INVALID = -1;
    
    public final static int COMPLETE = 4;
    
    public final static int SENDED = 6;

	private static final long serialVersionUID = -7468760705118783003L;
	@Column(column = "name")
	public String name;//对话名称
	@Column(column = "state")
	public int state;//与该对话相关的状态标志
	/**
	 * 0 ordinary message, 1 report history, 2 mobile command history.
	 */
	@Column(column = "type")
	public int type = 0;//会话类型 0普通信息 1上报历史记录 2移动指挥历史记录
	@Column(column = "startUserId")
	public long startUserId;//信息的最后一条发送者
	/**
	 * Formatted as "yyyy-MM-dd HH:mm:ss" from the construction time; the setter can replace it.
	 */
	@Column(column = "infoTime")
	public String infoTime = DateUtil.getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");//插入或者更新信息的时间
	/**
	 * A boxed Integer starting at 0, so the setter can also store null.
	 */
	@Column(column = "noReadNum")
	public Integer noReadNum = 0;//该对话的未读信息条数
    /**
     * Final and set once to the construction time in milliseconds; there is no setter.
     */
    @Column(column = "creatTime")
	public final long creatTime = System.currentTimeMillis();
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getStartUserId() {
		return startUserId;
	}
	public void setStartUserId(long startUserId) {
		this.startUserId = startUserId;
	}
	public String getInfoTime() {
		return infoTime;
	}
	public void setInfoTime(String infoTime) {
		this.infoTime = infoTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getNoReadNum() {
		return noReadNum;
	}
	public void setNoReadNum(Integer noReadNum) {
		this.noReadNum = noReadNum;
	}
}
