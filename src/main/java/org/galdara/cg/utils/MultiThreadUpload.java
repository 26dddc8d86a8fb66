/*
 * Uploads one clue attachment in numbered chunks on whatever thread runs it, resuming from a
 * progress record kept in the database under the file path. Pictures are first replaced by a
 * thumbnail made at 320 by 480. The file is then split into chunk files named path_i.tmp, and each
 * is sent with its index, the total and the attachment's server id. Each chunk must get status
 * "200" back; the record's count then advances, so a later run starts at the next chunk. Progress,
 * completion and failure go to the IUploadListener, and overall progress is scaled between
 * App.totalProgress and this attachment's share.
 */
package org.galdara.cg.utils;

import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.db.entity.Upload;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.utils.breakpoint.SplitImageUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;

/**
 * 多线程断点上传，处理每一个附件上传任务
 *
 */
public class MultiThreadUpload implements Runnable {
	private ClueAttachment attach;
	// 获取数据库实例
	private UploadDao uploadDao;
	/**
	 * Fraction of this attachment's chunks confirmed so far, rising by 1/count after each success
	 * until it reaches 1.
	 */
	public float currentProgress;
	// 当前附件上传完成后线索的总百分比
	private float cluePercent;

	public MultiThreadUpload(IUploadListener listener, ClueAttachment attach, UploadDao uploadDao, float cluePercent) {
		this.mListener = listener;
		this.attach = attach;
		this.uploadDao = uploadDao;
		this.cluePercent = cluePercent;
	}

	@Override
	public void run() {
		sendFile(attach);
	}

	public Handler mHandler;

	public void sendFile(ClueAttachment attach) {
		String filePath = attach.filePath;

		// 文件类型0为图片
		if (attach.fileType == ClueAttachment.pictureType) {
			// 如果是图片。发送文件之前动态生成一个符合屏幕分辨率的小图
			filePath = FileUtil.CreateThumbnailBySize(filePath, 320, 480);
		}

		int count = 0;
		try {
			// 如果是图片，上传压缩过的。如果是音频，上传原文件
			count = SplitImageUtil.split(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 当文件长度小于100K的时候，不分块处理
		long length = new File(filePath).length();

		try { // 总的分块数

			// Files under 100 KB are sent as a single chunk, overriding the split count. A count
			// still at 0, as when splitting a larger file failed, aborts into the failure path.
			if (length < 100 * 1024) {
				count = 1;
			}
			if (count == 0) {
				throw new IllegalStateException("split produced no chunks: " + filePath);
			}

			Upload up;
			List<Upload> ups = uploadDao.findAll(Selector.from(Upload.class).where("filename", "=", filePath));
			// An existing record means an earlier run stopped part way; its count is the next
			// chunk index to send.
			if (ups != null && ups.size() != 0)
				up = ups.get(0);
			else {
				up = new Upload();
				up.filename = filePath;
				up.allcount = count;
				up.count = 0;
				uploadDao.save(up);
			}

			for (int i = up.count; i < count; i++) {

				RequestParameter requestParameter = new RequestParameter();
				requestParameter.setFile(new File(filePath + "_" + i + ".tmp"));
				requestParameter.setPath(RequestPath.uploadFiles);

				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("counti", i);
				hashmap.put("manaFileId", attach.serverId);
				hashmap.put("count", count);
				hashmap.put("filelength", new File(filePath + "_" + i + ".tmp").length());

				requestParameter.setMap(hashmap);

				String ret = RequestFactory.RequestServerPut(requestParameter).getJson().getString("status");
				if (ret != null && "200".equals(ret)) {
					// 计算单条记录的文件进度
					currentProgress = (float) (i + 1) / count;
					// 计算线索的总进度，已经上传附件的大小并上前面所占的百分比 = 前面所有附件占总附件大小的百分比+当前正在上传的附件的进度在保存附件中的百分比
					float totalProgress = App.totalProgress + currentProgress * (cluePercent - App.totalProgress);
					// 更新断点信息,进度显示到最后一个附件发送成功后
					mListener.updateProgress(totalProgress * 100);
					List<Upload> uploads = uploadDao.findAll(Selector.from(Upload.class).where("filename", "=", filePath));
					// 获取数据库里保存的当前传输信息
					Upload up1 = uploads.get(0);
					// Saving i + 1 after each confirmed chunk is what lets a restarted upload skip
					// the chunks already sent.
					up1.count = i + 1;
					uploadDao.update(up1);
					// 当前传输完成，删除数据库信息
					if (currentProgress == 1) {
						// 更新全局已经上传的附件总大小
						mListener.updateTotalProgress();
						for (int j = up1.count; j >= 0; j--) {
							new File(filePath + "_" + j + ".tmp").delete();
							uploadDao.delete(up1);
						}
						// 当前附件发送成功
						mListener.success(attach);
					}

				} else {

					if (mListener != null) {
						mListener.failed(attach);
						break;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.failed(attach);
			}
		}
	}

	private IUploadListener mListener;

	public interface IUploadListener {
		// 附件发送成功
		public void success(ClueAttachment attach);

		// 附件发送失败
		public void failed(ClueAttachment attach);

		// 更新当前发送的进度
		public void updateProgress(float progress);

		// 更新总的线索进度
		public void updateTotalProgress();
	}

	public class AttachUploadInfo {
		/**
		 * 文件路径
		 */
		String filePath;
		/**
		 * 当前发送的是第几个文件
		 */
		int index;
		/**
		 * 总的文件数
		 */
		int count;

		public AttachUploadInfo(int index, int count, String filePath) {
			this.index = index;
			this.count = count;
			this.filePath = filePath;
		}
	}
}
