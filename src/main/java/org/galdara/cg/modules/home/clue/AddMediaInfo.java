package org.galdara.cg.modules.home.clue;

import android.graphics.Bitmap;

/**
 * An attachment of a clue being uploaded (UploadClueInfoThread, AddMediaGridAdapter): the file,
 * its kind (imageVieoType 0 picture, 1 video), its thumbnail, the ids the server gave, and
 * whether it went up (uploadSucess 1) or failed (0).
 */
public class AddMediaInfo {

	public int imageVieoType;
	public String mediaPath;
	public String mediaName;
	public Bitmap bitmap;
	public int deleteImage;
	public String clueId;
	public String clueAttachmentId;
	public int uploadSucess;

	public int getImageVieoType() {
		return imageVieoType;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public String getMediaName() {
		return mediaName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDeleteImage() {
		return deleteImage;
	}

	public void setClueId(String clueId) {
		this.clueId = clueId;
	}

	public String getClueAttachmentId() {
		return clueAttachmentId;
	}

	public void setClueAttachmentId(String clueAttachmentId) {
		this.clueAttachmentId = clueAttachmentId;
	}

	public int getUploadSucess() {
		return uploadSucess;
	}

	public void setUploadSucess(int uploadSucess) {
		this.uploadSucess = uploadSucess;
	}
}
