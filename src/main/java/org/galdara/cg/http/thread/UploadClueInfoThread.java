/*
 * Uploads a reported clue and then each of its media files, one at a time, through chained reply
 * handlers. run posts the clue JSON, and handler stores the returned server id. For the item at
 * index 0, uploadClueAttachments posts its metadata, uploadAttachment records the returned
 * attachment id, and sendFile PUTs the file. uploadFile then moves on to the next index, or after
 * the last item writes the results to the database and closes the progress dialog. The list index
 * goes out with each request and comes back through getCurrentClueAttachmentId, so list,
 * currentUploadId and the id strings are shared by all steps. When the clue post fails, a retry
 * dialog lets the user resend it or save everything locally as not uploaded.
 */
package org.galdara.cg.http.thread;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.clue.AddMediaInfo;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * @hint 举报信息上传线程
 * */
public class UploadClueInfoThread extends Thread {
	/**
	 * Compared with AddMediaInfo.getImageVieoType; an item with any other code is added to neither
	 * id string.
	 */
	private static final int imageFileType = 1;
	private static final int videoFileType = 0;
	private Context context;
	private JSONObject jo;
	private String TAG = new String("UploadClueInfoThread");
	/**
	 * Supplied by the caller and dismissed here once the chain ends or fails.
	 */
	private ProgressDialog uploadDialog;// 正在上传
	private ClueDao clueDao;
	private Clue clue;
	private BaseFragment fragment;

	/**
	 * The list is kept by reference; setClueId, setClueAttachmentId and setUploadSucess change the
	 * caller's items. isViewClueVIew decides whether the fragment is finished when the chain ends.
	 */
	public UploadClueInfoThread(Context context, JSONObject jo,
			List<AddMediaInfo> list, Clue clue,
			ProgressDialog uploadClueInfoDialog, BaseFragment fragment,
			boolean isViewClueVIew) {
		this.context = context;
		this.list = list;
		this.jo = jo;
		this.clue = clue;
		this.uploadDialog = uploadClueInfoDialog;
		clueDao = new ClueDao(context);
		this.fragment = fragment;
		this.isViewClueInfoView = isViewClueVIew;
	}

	/**
	 * Retry posts the same jo with the same handler, so a successful retry resumes the whole
	 * chain. The dialog cannot be cancelled, so the user has to pick one of the two buttons.
	 */
	private void UnconntionNetworkDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.info)
				.setMessage(R.string.connot_network_dialog)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							RequestParameter req = new RequestParameter();
							req.setJson(jo);
							req.setHandler(handler);
							req.setPath("/warninformation/uploadClueInfo");
							RequestFactory.RequestServerPostThread(req);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadFailueSaveToDB();
						// 当点击取消按钮的时候，数据保存到数据库
						dialog.dismiss();
						if (isViewClueInfoView && fragment != null) {
							fragment.finish();
						}

					}
				}).setCancelable(false).create();
		dialog.show();
	}

	@Override
	public void run() {
		// Only the first request is sent here; every later step runs in the handlers.
		try {
			RequestParameter req = new RequestParameter();
			req.setJson(jo);
			req.setHandler(handler);
			req.setPath("/warninformation/uploadClueInfo");
			RequestFactory.RequestServerPostThread(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set from the clue reply and reused as serverClueId for every attachment request.
	 */
	private String currentUploadId;
	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			// 获取服务器id
			if (data != null && data.getJson() != null) {
				try {
					// The parse comes before the isNotBlank check, so a blank or non-numeric id
					// throws NumberFormatException and leads to the retry dialog.
					currentUploadId = data.getJson().getString("data");
					clue.setServerId(Long.parseLong(currentUploadId));
					// With an empty list nothing beyond the clue request is sent, and the upload is
					// complete.
					if (StringUtil.isNotBlank(currentUploadId) && list.size() > 0) {
						// Only the first item gets its clue id here; each later item gets it in
						// uploadFile just before its own request.
						list.get(0).setClueId(currentUploadId);
						uploadClueAttachments(currentUploadId, 0);
					} else {
						uploadDialog.dismiss();
						Toast.makeText(context, "上传完成", Toast.LENGTH_LONG).show();
						if (isViewClueInfoView && fragment != null) {
							fragment.finish();
						}
					}
				} catch (JSONException e) {
					// A reply without "data" also leads to the retry dialog.
					e.printStackTrace();
					UnconntionNetworkDialog();
					uploadDialog.dismiss();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					UnconntionNetworkDialog();
					uploadDialog.dismiss();
				}
			} else {
				// A failed or missing reply shows the retry dialog.
				if (data == null || "NO".equals(data.getMsg())) { // 如果信息上传失败就进行提示弹框
					UnconntionNetworkDialog();
					if (uploadDialog.isShowing()) { // 关闭正在上传进度框
						uploadDialog.dismiss();
					}
				}
			}
		}
	});
	/**
	 * Ids are joined with commas in the order replies arrive; for example, video attachment ids 11
	 * and then 12 give "11,12". The value stays null until the first id comes back.
	 */
	private String videoIds = null;// 视频数组
	private String imageIds = null;// 图片数组
	private boolean isViewClueInfoView;

	/**
	 * 上传举报附件信息
	 * */
	private void uploadClueAttachments(String currentUploadId, int videoImageId) {
		try {
			RequestParameter req = new RequestParameter();
			JSONObject jo = new JSONObject();
			jo.put("fileName", list.get(videoImageId).getMediaName());
			jo.put("type", list.get(videoImageId).getImageVieoType());
			jo.put("serverClueId", currentUploadId);
			req.setJson(jo);
			req.setHandler(uploadAttachment);
			req.setPath("/warninformation/uploadClueAttachments");
			RequestFactory.RequestServerPostThread(req, videoImageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ThreadHandler uploadAttachment = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			try {
				if (data != null) {
					String uploadAttachmentsId = data.getJson().getString(
							"data");
					// This is the index sent with the request, used to find the list item this
					// reply belongs to.
					int currentClueInfoListId = data
							.getCurrentClueAttachmentId();

					// 保存上传好的附件id
					if (StringUtil.isNotBlank(uploadAttachmentsId)
							&& currentClueInfoListId >= 0) {

						// 附件id保存到线索文件中
						list.get(currentClueInfoListId).setClueAttachmentId(
								uploadAttachmentsId);

						// 多个视频id保存
						if (list.get(currentClueInfoListId).getImageVieoType() == videoFileType) {
							if (videoIds == null) {
								videoIds = list.get(currentClueInfoListId)
										.getClueAttachmentId();
							} else {
								videoIds = videoIds
										+ ","
										+ list.get(currentClueInfoListId)
												.getClueAttachmentId();
							}
						} else if (imageFileType == list.get(
								currentClueInfoListId).getImageVieoType()) { // 多个照片id保存为字符串数组

							if (imageIds == null) {
								imageIds = list.get(currentClueInfoListId)
										.getClueAttachmentId();
							} else {
								imageIds = imageIds
										+ ","
										+ list.get(currentClueInfoListId)
												.getClueAttachmentId();
							}
						}

						// 如果已经是上传到list末尾，将上传好的图片和视频id保存到线索数据库中
						if (currentClueInfoListId + 1 >= list.size()) {
							clue.setPic_upload_ids(imageIds);
							clue.setVideo_upload_ids(videoIds);
							clueDao.saveOrUpdate(clue);
						}
					}
					// This call sits outside the check above, so the file is sent with whatever
					// attachment id the item holds.
					sendFile(
							list.get(currentClueInfoListId)
									.getClueAttachmentId(),
							currentClueInfoListId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Saves the clue, reloads it to get its database row, then stores one ClueAttachment per list
	 * item with isUploadSuccess 0 linked to that row. If the save or lookup throws, tempClue stays
	 * null and the attachments are saved without a clue link.
	 */
	private void uploadFailueSaveToDB() {
		Clue tempClue = null;
		try {
			clueDao.saveOrUpdate(clue);
			tempClue = clueDao.findFirst(clue);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		for (int index = 0; index < list.size(); index++) {
			ClueAttachment clueAttachment = new ClueAttachment();
			clueAttachment.setFileType(list.get(index).getImageVieoType());
			clueAttachment.setIsUploadSuccess(0);

			if (tempClue != null) {
				try {
					clueAttachment.clue = clueDao.findFirst(Selector.from(
							Clue.class).expr("id", "=",
							Long.valueOf(tempClue.getId())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			clueAttachment.setFilePath(list.get(index).getMediaPath());
			try {
				clueDao.saveOrUpdate(clueAttachment);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private String[] imageFileNames = null;
	private String imageFilePath;
	private String videoFilePath;
	private String[] videoFileNames = null;
	private File imageFile;
	private File videoFile;
	private int count;
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	private List<AddMediaInfo> list = new ArrayList<AddMediaInfo>();

	/**
	 * PUTs the item's media file. The attachment id goes in the map under "id", the same name as
	 * the placeholder in the path.
	 */
	private void sendFile(String id, final int currentClueInfoListId) {
		try {
			RequestParameter req = new RequestParameter();
			File file = new File(list.get(currentClueInfoListId).getMediaPath());
			req.setFile(file);
			req.setPath("/warninformation/uploadFile/{id}/over");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			req.setMap(map);
			req.setHandler(uploadFile);
			// The index is passed again so that uploadFile knows which item the reply is for.
			RequestFactory
					.RequestServerPutThread(req, currentClueInfoListId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ThreadHandler uploadFile = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			int currentClueInfoListId = data.getCurrentClueAttachmentId();

			// The last index ends the chain. Any earlier index only marks success on status "200"
			// and then moves on, so a failed file does not stop the following uploads.
			if (currentClueInfoListId + 1 >= list.size()) {
				try {
					if (null != data) {
						String status = data.getJson().getString("status");
						if ("200".equals(status)) {

							list.get(currentClueInfoListId).setUploadSucess(1); // 表示文件会上传成功了
						} else {
							list.get(currentClueInfoListId).setUploadSucess(0);// 表示上传失败

						}
					} else {
						list.get(currentClueInfoListId).setUploadSucess(0); // 表示上传失败

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 保存上传得信息到本地数据库
				for (int index = 0; index < list.size(); index++) {
					ClueAttachment clueAttachment = new ClueAttachment();
					// Rows are linked by serverId rather than by the local id used in
					// uploadFailueSaveToDB.
					clueAttachment.setServerId(clue.getServerId());
					clueAttachment.setFileType(list.get(index)
							.getImageVieoType());
					clueAttachment.setIsUploadSuccess(list.get(index)
							.getUploadSucess());
					clueAttachment.setFilePath(list.get(index).getMediaPath());
					try {
						clueAttachment.clue = clueDao.findFirst(Selector.from(
								Clue.class).expr("serverId", "=",
								Long.valueOf(clue.getServerId())));
						clueDao.saveOrUpdate(clueAttachment);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				if (uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}

				// 判断所有数据是否已经上传成功了,如果上传失败,就弹出toast显示上传失败
				for (int index = 0; index < list.size(); index++) {
					if (list.get(index).getUploadSucess() == 0) {
						Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
					} else if (index + 1 >= list.size()) {
						Toast.makeText(context, "上传完成", Toast.LENGTH_LONG).show();
						if (isViewClueInfoView && fragment != null) {
							fragment.finish();
						}
					}
				}
			} else {
				try {
					if (null != data) {
						String status = data.getJson().getString("status");
						if ("200".equals(status)) {

							list.get(currentClueInfoListId).setUploadSucess(1); // 表示文件会上传成功了
						}
					}
				} catch (Exception e) {
					list.get(currentClueInfoListId).setUploadSucess(0); // 表示上传失败
					e.printStackTrace();
				}

				// 上传附件请求信息
				list.get(currentClueInfoListId + 1).setClueId(
						currentUploadId);
				uploadClueAttachments(currentUploadId,
						currentClueInfoListId + 1);
			}
		}
	});

}
