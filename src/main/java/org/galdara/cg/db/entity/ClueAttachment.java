/*
 * Describes one picture or video belonging to a reported event and stores it in table
 * ClueAttachment, linked back to its Clue through the foreign column clueId, which is the column
 * Clue's finder queries. It tracks local file and thumbnail paths, the server path, upload
 * success, caching, size and update time. getFileName derives the name from filePath on first use
 * when none was set.
 */
package org.galdara.cg.db.entity;

import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Foreign;
import org.galdara.cg.xutils.db.annotation.NoAutoIncrement;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Transient;

/**
 * 事件的多媒体信息描述
 * */
@Table(name = "ClueAttachment")
public class ClueAttachment extends EntityBase {
	/**
	 * Type codes are 0 for picture, 1 for video and -1 for unsupported files.
	 */
	@Transient
	public static final int pictureType = 0;
	@Transient
	public static final int videoType = 1;
	public static final int unSupportType = -1;
	
	public String webPath;//该附件在服务器上的地址
	@Column(column="fileType")
	public  @NoAutoIncrement int fileType; //文件类型 0.图片 1.视频
	@Column(column = "fileName")
	public String fileName;//文件名称
	public String accessoryName;//附件名称
	@Column(column = "fileAddress")
	public String fileAddress;//文件本地路径
	public @Foreign(column = "clueId", foreign = "id")
	Clue clue; //所属的上报事件
	public long accessoryId;//文件主流程ID
	@Column(column = "thumbnailPath")
	public String thumbnailPath;//缩略图本地文件路径
	@Column(column = "filePath")
	public String filePath;//文件主流程路径
	/**
	 * Position of this attachment in its Clue's list; transient, so it is not stored and defaults
	 * to 0.
	 */
	@Transient
	public int index = 0; //该附件在Clue的附件列表中保存的位置
	public String code;
	@Column(column = "remessId")
	public long remessId;
	@Column(column="isUploadSuccess")	
	public  @NoAutoIncrement int isUploadSuccess = 0;
	@Column(column = "fileThumbnailAddress")
	public String fileThumbnailAddress;//缩略图本地路径
    @Column(column = "isCache")
	public boolean isCache;
	@Column(column = "fileSize")
	public @NoAutoIncrement
    float fileSize;
	@Column(column = "updateTime")
	public @NoAutoIncrement
    long updateTime;

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}
	
	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	public Clue getClue() {
		return clue;
	}

	public void setClue(Clue clue) {
		this.clue = clue;
	}
	
	
	public ClueAttachment() {
		super();
	}
	
	/**
	 * Sets only name, id and path; every other field keeps its default.
	 */
	public ClueAttachment(String accessoryName, long accessoryId,
			String filePath) {
		super();
		this.accessoryName = accessoryName;
		this.accessoryId = accessoryId;
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * A null or empty fileName is filled from filePath and kept, so later calls skip the
	 * derivation.
	 */
	public String getFileName() {
		if(fileName == null || fileName.length() == 0){
			fileName = FileUtil.getFileName(filePath);
		}
		return fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Both static getters return the class constants 1 and 0.
	 */
	public static int getVideotype() {
		return videoType;
	}

	public static int getPicturetype() {
		return pictureType;
	}

	public long getRemessId() {
		return remessId;
	}

	public void setRemessId(long remessId) {
		this.remessId = remessId;
	}

	public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }
}
