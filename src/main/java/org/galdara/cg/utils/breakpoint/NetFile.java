/*
 * Mutable holder of one download's details: the address to fetch, the name and folder it is saved
 * under, the name of the file that keeps its progress, and its length; every setter stores its
 * value unchecked.
 */
package org.galdara.cg.utils.breakpoint;

/**
 * A file to download: its address, size, and where it and its progress file are saved.
 */
public class NetFile {
	private String url;
	private String fileName;
	private String savePath;
	private String positionFileName;
	/**
	 * Stays 0 until setLength is called.
	 */
	private long length;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getPositionFileName() {
		return positionFileName;
	}

	public void setPositionFileName(String positionFileName) {
		this.positionFileName = positionFileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
