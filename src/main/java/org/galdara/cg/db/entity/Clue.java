/*
 * Persists one reported case as a row of table "clue" through the xutils annotations, keeping most
 * report data as strings. Status codes run from "0" to "5" in the REMESS_STATUS_* constants.
 * Attachments are reached two ways: the lazy finder loads ClueAttachment rows whose clueId matches
 * this clue's id, while attachs is a separate in-memory list. getDisplayTime turns a numeric
 * remessTime into a readable string.
 */
package org.galdara.cg.db.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Finder;
import org.galdara.cg.xutils.db.annotation.NoAutoIncrement;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Transient;
import org.galdara.cg.xutils.db.sqlite.FinderLazyLoader;

@Table(name = "clue")
public class Clue extends EntityBase {
	
	/**
	 * The 0, 25, 50, 75 and 100 suffixes map to codes "0" to "4", and suffix u maps to "5"; all
	 * are marked transient so they never become columns.
	 */
	@Transient
	public final static String REMESS_STATUS_0 = "0";
	@Transient
	public final static String REMESS_STATUS_25 = "1";
	@Transient
	public final static String REMESS_STATUS_50 = "2";
	@Transient
	public final static String REMESS_STATUS_75 = "3";
	@Transient
	public final static String REMESS_STATUS_100 = "4";
	@Transient
	public final static String REMESS_STATUS_u = "5";

	/**
	 * String forms of the media types, with the same numbers as ClueAttachment's int constants 0
	 * and 1.
	 */
	@Transient
	public final static String pictureType = "0";
	@Transient
	public final static String videoType = "1";

	private static final long serialVersionUID = 628976646025209394L;

	@Column(column = "fileType")
	public String fileType;

	/**
	 * Holds seven of the eight codes from RemessType.getDefaultRemessType; "NTCL" is not among
	 * them.
	 */
	@Transient
	private final String[] remessTypes = { "SZGY", "SRHJ", "YLLH", "FWJZ",
			"GHJS", "DLJT", "QTSS" };

	/**
	 * One formatter per Clue instance, used by getDisplayTime; the pattern joins date and time
	 * with a dash.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
	@Column(column = "isPraise")
	public String isPraise;
	@Column(column = "userId")
	public String userId;
	@Column(column = "userName")
	public String userName;
	@Column(column = "remessType")
	public String remessType;
	@Column(column = "remessAddress")
	public String remessAddress;
	@Column(column = "remessTime")
	public String remessTime;
	@Column(column = "remessExplain")
	public String remessExplain;
	@Column(column = "remessResult")
	public String remessResult;
	@Column(column = "manaFileId")
	public String manaFileId;
	@Column(column = "legalName")
	public String legalName;
	@Column(column = "legalCode")
	public String legalCode;
	@Column(column = "remessScore")
	public String remessScore;
	@Column(column = "lat")
	public String lat;
	@Column(column = "lng")
	public String lng;
	@Column(column = "distance")
	public String distance;
	@Column(column = "remessStatus")
	public String remessStatus;
	@Column(column = "remessRandomCode")
	public String remessRandomCode;
	@Column(column = "praiseCount")
	public int praiseCount;
	@Column(column = "remessCount")
	public int remessCount;
	/**
	 * Starts at 0 for every new Clue.
	 */
	@Column(column = "isAnonymous")
	public @NoAutoIncrement
	int isAnonymous = 0;
	@Column(column = "attachmentCount")
	public int attachmentCount;
	@Column(column = "caseTypeId")
	public long caseTypeId;
	@Column(column = "caseTypeName")
	public String caseTypeName;
	@Column(column = "pic_upload_ids")
	public String pic_upload_ids;
	@Column(column = "video_upload_ids")
	public String video_upload_ids;
	

    /**
     * When StringUtil.isNumber accepts remessTime it is parsed as epoch milliseconds and formatted
     * in the device time zone, e.g. "0" gives the epoch start in local time; any other value is
     * returned unchanged.
     */
    public String getDisplayTime(){
        if(StringUtil.isNumber(remessTime)){
            return df.format(new Date(Long.parseLong(remessTime)));
        }else{
            return remessTime;
        }
    }
	
	/**
	 * Loaded on demand by matching this clue's id column against ClueAttachment's clueId column.
	 */
	public @Finder(valueColumn = "id", targetColumn = "clueId")
	FinderLazyLoader<ClueAttachment> attachments;
	/**
	 * Starts empty and is not filled anywhere in this class.
	 */
	public List<ClueAttachment> attachs = new ArrayList<ClueAttachment>();

	public long getCaseTypeId() {
		return caseTypeId;
	}

	public void setCaseTypeId(long caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	public String getCaseTypeName() {
		return caseTypeName;
	}

	public void setCaseTypeName(String caseTypeName) {
		this.caseTypeName = caseTypeName;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public String getPic_upload_ids() {
		return pic_upload_ids;
	}

	public void setPic_upload_ids(String pic_upload_ids) {
		this.pic_upload_ids = pic_upload_ids;
	}

	public String getVideo_upload_ids() {
		return video_upload_ids;
	}

	public void setVideo_upload_ids(String video_upload_ids) {
		this.video_upload_ids = video_upload_ids;
	}

}
