/*
 * Uploads one chat message on a background thread. It first registers the message's metadata with
 * the server, then sends the attached file in one PUT for audio, or as resumable chunks for video
 * and picture. Chunk progress is kept in Upload rows keyed by file path and broadcast as a
 * percentage string. The outcome, the SessionInfo and the result field are then posted to the
 * ThreadHandler; the chunk loop keeps its responses in a local, so for chunked uploads that field
 * still holds the metadata response. In experience mode no request is made and the handler only
 * receives a message with what = -2.
 */
package org.galdara.cg.modules.home.alarm.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import pelrelio.demo.GPSService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.SessionInfoDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.db.entity.Upload;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.breakpoint.SplitImageUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;

public class MSendMessage extends Thread {
	/**
	 * Shared by sendSessionInfo and sendFile, so sendFile sets its file, path and map on the same
	 * object that still holds the metadata JSON.
	 */
	private RequestParameter requestParameter = new RequestParameter();
	private JSONObject p = new JSONObject();
	private ResponseResult result = null;
	private Boolean isOk = null;
	/**
	 * Number of chunk files for the breakpoint upload; if splitting fails it stays 0 and that
	 * upload is abandoned.
	 */
	int count = 0;
	/**
	 * Last progress string broadcast, such as "75%"; it is compared with "100%" to detect the
	 * final chunk.
	 */
	private String pre = null;
	private Boolean isOpenExperience = false;

	private SessionInfoDao sessionInfoDao;
	private SessionInfo sessionInfo;
	private File file;
	private ThreadHandler threadHandler;
	private Context contxt;
	private UploadDao uploadDao;

	public MSendMessage(SessionInfoDao sessionInfoDao, SessionInfo sessionInfo,
			File file, ThreadHandler threadHandler, UploadDao uploadDao,
			Context context, Boolean isOpenExperience) {
		this.sessionInfoDao = sessionInfoDao;
		this.sessionInfo = sessionInfo;
		this.file = file;
		this.threadHandler = threadHandler;
		this.contxt = context;
		this.uploadDao = uploadDao;
		this.isOpenExperience = isOpenExperience;

	}

	@Override
	public void run() {
		if (isOpenExperience) {
			if (threadHandler != null) {
				Message msg = threadHandler.obtainMessage();
				msg.what = -2;
				threadHandler.sendMessage(msg);
			}
		} else {
			// type is held as a string and must parse as an int; a non-numeric value throws here
			// before anything is sent.
			int type = Integer.parseInt(sessionInfo.type);

			// 发送信息
			isOk = sendSessionInfo();

			// Types other than audio, video and picture keep the result of the metadata request
			// alone.
			if (isOk) {
				// 发送文件
				if (type == SessionInfo.audioType) {
					isOk = sendFile();

				}

				// 分块发送文件
				else if (type == SessionInfo.videoType || type == SessionInfo.pictureType) {
					isOk = sendFileBreakPoint();
				}

			}

			// 更新发送状态
			if (isOk) {
				// isSendFail is cleared only when every step succeeded; on failure the stored flag
				// is left as it was.
				try {
					sessionInfo.isSendFail = 0;
					sessionInfoDao.update(sessionInfo, "isSendFail");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The receiving handler reads the bundle keys result, info and ResponseResult.
			if (threadHandler != null) {
				Message msg = threadHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putBoolean("result", isOk);
				data.putSerializable("info", sessionInfo);
				data.putSerializable("ResponseResult", result);
				msg.setData(data);
				threadHandler.sendMessage(msg);
			}
		}

	}

	private boolean sendSessionInfo() {
		// Returns false when the request throws, when there is no response or JSON, or when status
		// is "NO"; any other JSON counts as success.
		boolean flag = false;
		try {

			p.put("dsen", "1");
			p.put("type", sessionInfo.type);
			// Coordinates fall back to 0 while GPSService has no location.
			p.put("longitude", GPSService.getLocationData() != null ? GPSService
					.getLocationData().getLongitude() : 0);
			p.put("latitude", GPSService.getLocationData() != null ? GPSService
					.getLocationData().getLatitude() : 0);
			p.put("sendTime", sessionInfo.sendTime);
			p.put("user_id", App.logonUser.serverId);
			p.put("remote_session_id", sessionInfo.session.serverId);
			p.put("content", sessionInfo.content);
			p.put("destroyCount", 0);
			if (file != null) {
				p.put("fileLength", sessionInfo.playTime);// 录音/视频时间
			} else {
				p.put("fileLength", "0");
			}
			requestParameter.setJson(p);
			requestParameter
					.setPath("/session/saveRemoteSessionInfo110");
			result = RequestFactory.RequestServerPostURL(requestParameter);
			if (result != null) {
				JSONObject json = result.getJson();

				if (json != null && "NO".equals(json.get("status"))) {
					flag = false;

				} else if (json != null) {
					// The server id is later used as infoid or attachmentid for the file upload;
					// if it does not parse as a long, the exception skips flag = true and the send
					// counts as failed.
					if (!json.isNull("result")) {
						String r_id = json.getString("result");
						sessionInfo.serverId = Long.parseLong(r_id);
					}
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;

	}

	// 上传附件
	private boolean sendFile() {
		boolean flag = false;// 成功与否标志
		if (file == null) {
			return flag;
		} else {
			requestParameter.setFile(file);
			// The {infoid} placeholder matches the infoid map key, which holds the server id from
			// sendSessionInfo.
			requestParameter
					.setPath("/session/updateAttachments/{infoid}/over");

			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("infoid", sessionInfo.serverId);

			requestParameter.setMap(hashmap);

			result = RequestFactory.RequestServerPutURL(requestParameter);

			// Success means the response message is exactly "YES".
			if ("YES".equals(result.getMsg())) {
				flag = true;
			}
			return flag;

		}
	}

	// 分块上传文件
	private boolean sendFileBreakPoint() {
		sendPerBoardcast("0%");
		String filePath = file.getPath();
		try {
			// The loop below expects the parts at filePath_i.tmp for i from 0 to count - 1.
			count = SplitImageUtil.split(filePath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Files under 102400 bytes are sent as a single part, so only filePath_0.tmp is uploaded.
		if (new File(filePath).length() < 102400)
			count = 1;
		if (count == 0)
			return false;
		try {
			// The Upload row for this path is the resume point: its count is how many parts the
			// server has already accepted.
			List<Upload> ups = uploadDao.findAll(Selector.from(Upload.class)
					.where("filename", "=", filePath));
			Upload up;

			if (ups == null || ups.size() == 0) {
				up = new Upload();
				up.filename = filePath;
				up.allcount = count;
				up.count = 0;
				uploadDao.save(up);

			} else {
				up = ups.get(0);
				if (up.count != 0) {
					// Resuming reports progress at once; for example, 3 of 10 parts done gives 3 *
					// 100 / 10 = "30%".
					pre = (up.count * 100 / up.allcount) + "%";
					sendPerBoardcast(pre);
				}
			}

			// Starts at the stored count, so parts accepted in an earlier run are not sent again.
			for (int i = up.count; i < count; i++) {
				RequestParameter requestParameter = new RequestParameter();
				requestParameter.setFile(new File(filePath + "_" + i + ".tmp"));

				requestParameter.setPath(RequestPath.uploadFileBreakPoint);

				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("counti", i);
				hashmap.put("attachmentid", sessionInfo.serverId);
				hashmap.put("count", count);
				hashmap.put("filelength",
						new File(filePath + "_" + i + ".tmp").length());
				requestParameter.setMap(hashmap);

				ResponseResult result = RequestFactory
						.RequestServerPut(requestParameter);
				if ("YES".equals(result.getMsg())) {
					// Integer percent of parts done: with count = 3, i = 0 gives 100 / 3 = "33%",
					// and "100%" appears only when i + 1 == count.
					pre = ((i + 1) * 100 / count) + "%";
					sendPerBoardcast(pre);
					List<Upload> upRs = uploadDao.findAll(Selector.from(
							Upload.class).where("filename", "=", filePath));
					// The row is re-read and saved with count = i + 1 after each accepted part, so
					// an interrupted upload resumes at the next part.
					Upload upR = upRs.get(0);
					upR.count = i + 1;
					uploadDao.update(upR);
					if (pre.equals("100%")) {
						// After the last part, the temporary part files and the Upload row are
						// removed and the thread's interrupt flag is set.
						for (int j = upR.count; j >= 0; j--) {
							new File(filePath + "_" + j + ".tmp").delete();
							uploadDao.delete(upR);
							interrupt();
						}
					}

				} else {
					// An empty progress string signals failure to receivers; the stored count is
					// kept, so a later run resumes from this part.
					sendPerBoardcast("");
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Also records the percentage on sessionInfo.upLoadper; receivers match the broadcast by the
	 * id extra, which is the local SessionInfo id as a string.
	 */
	public void sendPerBoardcast(String per) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.fileUploadReceivcer");
		sessionInfo.upLoadper = per;
		intent.putExtra("per", per);
		intent.putExtra("id", sessionInfo.id + "");
		contxt.sendBroadcast(intent);

	}
}
