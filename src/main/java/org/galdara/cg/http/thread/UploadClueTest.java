/*
 * Tests the clue upload chain with fixed data. run starts a ClueTestThread with the first handler.
 * When that reply carries a non-blank "data" id, a fixed image attachment record is posted for
 * that clue. The attachment id from that reply is then used to PUT a fixed image file from
 * external storage. A toast appears only if the final reply carries a non-blank "data" value.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.StringUtil;

public class UploadClueTest extends Thread {

	private Context context;

	public UploadClueTest(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// The handler field is initialized when the object is built, so it is ready before
			// this thread starts.
			ClueTestThread cluet = new ClueTestThread(context, handler);
			cluet.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					try {
						// "data" is read as the server clue id that the attachment record is
						// attached to.
						String id = data.getJson().getString("data");
						if (StringUtil.isNotBlank(id)) {
							uploadClueAttachments(id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	});

	private ThreadHandler info_handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					String id = data.getMsg();
					StringUtil.isNotBlank(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	});
	private ThreadHandler uploadhandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					// This is the attachment id returned for the fixed record; it fills the {id}
					// part of the upload path.
					String id = data.getJson().getString("data");
					if (StringUtil.isNotBlank(id)) {
						sendFile(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	});
	private ThreadHandler _uploadhandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					String id = data.getJson().getString("data");
					if (StringUtil.isNotBlank(id)) {
						// Replies with a blank "data" value give no message at all.
						Toast.makeText(context, "sucess", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	});

	/**
	 * 测试上传图片功能
	 * */
	private void sendFile(String id) {
		try {
			RequestParameter req = new RequestParameter();
			// The file is the same name as the one sent in the attachment record, under the camera
			// folder of external storage.
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/Camera/20140512_214514.jpg");
			req.setFile(file);
			req.setPath("/warninformation/uploadFile/{id}/over");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			req.setMap(map);
			req.setHandler(_uploadhandler);
			RequestFactory.RequestServerPutThread(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 测试上传举报附件信息
	 * */
	private void uploadClueAttachments(String currentUploadId) {
		try {
			RequestParameter req = new RequestParameter();
			JSONObject jo = new JSONObject();
			jo.put("fileName", "20140512_214514.jpg");
			// The type is sent as the string "1", while UploadClueInfoThread sends its int code,
			// where 1 stands for images.
			jo.put("type", "1");
			jo.put("serverClueId", currentUploadId);
			req.setJson(jo);
			req.setHandler(uploadhandler);
			req.setPath("/warninformation/uploadClueAttachments");
			RequestFactory.RequestServerPostThread(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
