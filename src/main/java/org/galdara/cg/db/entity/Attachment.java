/*
 * Plain in-memory record of one file attached to a report, holding its type, path, name, owning
 * report id, server id and an edit flag; the full constructor assigns every field directly.
 */
package org.galdara.cg.db.entity;

public class Attachment {
	public int fileType;
	public String filePath;
	public long remessId;
	public String fileName;
	//记录下视频文件在服务器端的id，用于进行文件的查看
	public long serverId;
	/**
	 * 用于标识是编辑时添加的附件还是提交时添加的附件，只有编辑过的
	 * 才进行服务器id的保存，否则无需保存，
	 * 0表示非编辑过的，1表示编辑过的*/
	public int edit;
	
	public Attachment() {
		super();
	}
	
	public Attachment(int fileType, String filePath, long remessId,
			String fileName, long serverId, int edit) {
		super();
		this.fileType = fileType;
		this.filePath = filePath;
		this.remessId = remessId;
		this.fileName = fileName;
		this.serverId = serverId;
		this.edit = edit;
	}
}
