/*
 * Registers one clue attachment with the server, then uploads its file through MultiThreadUpload.
 * run does nothing for an attachment that already has a non-zero server id. Otherwise
 * createRemoteAttachment posts the file name, type and owning clue's server id, plus a Base64
 * thumbnail for videos. On a 200 status it stores the returned id and runs the upload on the same
 * thread. setData supplies the listener and UploadDao passed on to MultiThreadUpload and is
 * expected before run; otherwise those arrive as null.
 */
package org.galdara.cg.modules.home.clue;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.MultiThreadUpload;
import org.galdara.cg.xutils.exception.DbException;

public class UploadClueAttachment implements Runnable {

	File file = null;
	private ClueAttachment attachment;
	private float cluePercent;
	MultiThreadUpload.IUploadListener mListener;
	UploadDao uploadDao;
	private Clue clue;
	private String zippath = Contents.SDPATH + Constants.Account + "/record/";
	private String videoThumbnailPath;
	Runnable failRunnable;

	/**
	 * @param failRunnable
	 *            出错时执行
	 * @param cluePercent
	 *            线索占整个上传的百分比
	 */
	public UploadClueAttachment(ClueAttachment attachment, Clue clue,
			Runnable UIThread, Runnable failRunnable, float cluePercent) {
		this.attachment = attachment;
		this.clue = clue;
		this.file = new File(attachment.filePath);
		this.failRunnable = failRunnable;
		this.videoThumbnailPath = attachment.thumbnailPath;
		this.cluePercent = cluePercent;
	}

	/*
	 * Base64格式
	 */
	public static String getImageStr(File file) {
		// Reads the file into a buffer sized by available() with a single read and returns null on
		// an I/O error; Base64.DEFAULT wraps the encoded output into lines.
		InputStream in = null;
		byte[] data = null;
		try {
			in = new FileInputStream(file);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	@Override
	public void run() {
		try {
			if (attachment.serverId == null || attachment.serverId == 0) {// 如果没有往服务器发送过，则先发送标识参数
				createRemoteAttachment();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	// 在服务器上登记附件信息，然后上传文件
	private void createRemoteAttachment() throws JSONException, DbException {
		RequestParameter requestParameter = new RequestParameter();
		JSONObject jo = new JSONObject();
		jo.put("fileName", file.getName());
		jo.put("type", attachment.fileType);
		// Links the attachment to its clue by the clue's server id, so the clue is expected to be
		// registered first.
		jo.put("serverRemessId", clue.serverId);

		if (attachment.fileType == ClueAttachment.videoType) {// 视频文件需要做上传视频缩略图
			String base64Str = getImageStr(new File(videoThumbnailPath));
			jo.put("base64String", base64Str);
		}

		requestParameter.setJson(jo);
		requestParameter.setPath(RequestPath.uploadAccessoryInfo);
		ResponseResult result = RequestFactory
				.RequestServerPost(requestParameter);
		if (result != null && result.getJson() != null) {
			JSONObject jObject = result.getJson();
			if (jObject.getInt("status") == 200) {
				String id = jObject.getString("data");
				// The id is set on the attachment before MultiThreadUpload receives it.
				attachment.setServerId(Long.parseLong(id));
				sendFile();
			} else {
				// The server id is reset to 0 so a later run registers the attachment again;
				// failRunnable runs before the listener is told.
				attachment.serverId = 0L;
				failRunnable.run();
				if (mListener != null)
					mListener.failed(attachment);
			}
		} else {
			attachment.serverId = 0L;
			failRunnable.run();
			if (mListener != null)
				mListener.failed(attachment);
		}
	}

	public void setData(MultiThreadUpload.IUploadListener listener, UploadDao uploadDao) {
		this.mListener = listener;
		this.uploadDao = uploadDao;
	}

	public void sendFile() {
		MultiThreadUpload thread = new MultiThreadUpload(mListener, attachment,
				uploadDao, cluePercent);
		// run is called directly, so the upload happens on the current thread and sendFile returns
		// only after it ends.
		thread.run();
	}

}
