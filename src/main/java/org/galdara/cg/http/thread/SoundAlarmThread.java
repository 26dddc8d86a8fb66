/*
 * Reports a sound alarm to the server as a chain of requests, each started by the reply handler of
 * the step before. The run method starts a SoundAlarmAttachmentThread with the attachment JSON and
 * the first handler. That handler takes the reply message as a session id, adds it to the alarm
 * JSON and posts it. The next handler reads "result" from the reply and uploads the file at
 * filePath with a PUT. The last handler shows a success or fail toast.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.StringUtil;

public class SoundAlarmThread extends Thread {

	private Context context;
	private JSONObject joSoundAlarmAttachment;
	/**
	 * The JSON passed in is stored by reference, so the remote_session_id added later also shows
	 * up in the caller's object.
	 */
	private JSONObject joSoundAlarm;
	/**
	 * Read only in sendFile, after two server replies have come back.
	 */
	private String filePath;

	public SoundAlarmThread(Context context, JSONObject joSoundAlarmAttachment,
			JSONObject joSoundAlarm, String filePath) {
		this.context = context;
		this.joSoundAlarmAttachment = joSoundAlarmAttachment;
		this.joSoundAlarm = joSoundAlarm;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		try {
			// Field initializers run before the constructor body, so handler is already set when
			// run starts.
			SoundAlarmAttachmentThread soundAlarmThread = new SoundAlarmAttachmentThread(
					context, handler, joSoundAlarmAttachment);
			soundAlarmThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					// This step takes the id from the message, while the next step reads it from
					// the reply JSON.
					String id = data.getMsg();
					if (StringUtil.isNotBlank(id)) {
						RequestParameter req = new RequestParameter();
						joSoundAlarm.put("remote_session_id", id);
						req.setJson(joSoundAlarm);
						req.setHandler(info_handler);
						req.setPath("/session/saveRemoteSessionInfo110");
						RequestFactory.RequestServerPostThread(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	});
	//110报警
	private ThreadHandler info_handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					// If "result" is missing, getString throws; the exception is caught and no
					// file is uploaded.
					String id = data.getJson().getString("result");
					sendFile(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	});
	/**
	 * Uploads the recorded file given to the constructor; the map key "infoid" must match the {infoid}
	 * placeholder in the path.
	 */
	private void sendFile(String id) {
		try {
			RequestParameter req = new RequestParameter();
			File file = new File(filePath);
			req.setFile(file);
			req.setPath("/session/updateAttachments/{infoid}/over");
			HashMap<String, Object> map = new HashMap<String, Object>();
			req.setMap(map);
			map.put("infoid", id);
			req.setHandler(_uploadhandler);
			RequestFactory.RequestServerPutThread(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ThreadHandler _uploadhandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult data) {
			if (null != data) {
				try {
					String status = data.getJson().getString("status");
					// The status is compared as text, so only the exact string "200" counts as
					// success.
					if ("200".equals(status)) {
						Toast.makeText(context, "success", 100)
								.show();
					} else {
						Toast.makeText(context, "fail", 100)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	});
}
