package org.galdara.cg.http;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * A server answer as the request threads hand it to their handlers (Bundle key "responseResult"):
 * the JSON body, its msg, a downloaded file and what the request carried along.
 */
public class ResponseResult implements Serializable {
	private JSONObject json;
	private String msg;
	private Object obj;
	private File file;
	private String downloadfilelength;
	private int currentClueAttachmentId;

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setDownloadfilelength(String downloadfilelength) {
		this.downloadfilelength = downloadfilelength;
	}

	public int getCurrentClueAttachmentId() {
		return currentClueAttachmentId;
	}

	public void setCurrentClueAttachmentId(int currentClueAttachmentId) {
		this.currentClueAttachmentId = currentClueAttachmentId;
	}

	@Override
	public String toString() {
		return "ResponseResult [msg=" + msg + ", json=" + json + ", file=" + file
				+ ", downloadfilelength=" + downloadfilelength + "]";
	}
}
