/*
 * Opens a 110 remote session and then saves its first message. run starts an
 * AddPoliceRemoteSession110Thread with joPoliceRemote, and that reply reaches the handler field.
 * The handler takes the reply's msg as the session id, stores it in sessionId and, if it is not
 * blank, posts joSaveRemote tagged with that id to saveRemoteSessionInfo110.
 * alarmTextRemoteSession does nothing until that first reply has set sessionId. Image and video
 * messages post fixed sample JSON, and their replies start a file upload through sendFile.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.StringUtil;

/**
 * 警察端 上传报警笔记. String 紧急申请 110 报警笔记功能信息.
 */
public class SaveRemoteSessionInfo110Thread extends Thread {
	/**
	 * Null until the handler field receives the session-creation reply. It is overwritten even
	 * when the returned msg is blank.
	 */
	private String sessionId;
	private Context context; // 上下文
	private JSONObject joPoliceRemote = new JSONObject();
	private JSONObject joSaveRemote = new JSONObject();

	/**
	 * 线程返回 handler
	 */
	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		// Runs when the session-creation request answers. joSaveRemote is changed in place, so the
		// caller's object gains remote_session_id.
		public void handleResult(ResponseResult result) {
			if (result != null) {
				try {
					String id = result.getMsg();
					sessionId = id;
					if (StringUtil.isNotBlank(id)) {
						RequestParameter requestParameter = new RequestParameter();
						joSaveRemote.put("remote_session_id", id);
						requestParameter.setJson(joSaveRemote);
						requestParameter.setHandler(info_handler);
						requestParameter.setPath("/session/saveRemoteSessionInfo110");
						RequestFactory.RequestServerPostThread(requestParameter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});
	/**
	 * Shared end point for the first-message, text-message and file-upload requests. It only shows
	 * the returned JSON.
	 */
	private ThreadHandler info_handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		public void handleResult(ResponseResult result) {
			try {
				if (result != null) {
					if (result.getJson() != null) {
						Toast.makeText(context, result.getJson().toString(), 100).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	/**
	 * 测试用
	 */
	private ThreadHandler test_handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		public void handleResult(ResponseResult result) {
			try {
				if (result != null) {
					if (result.getJson() != null) {
						Toast.makeText(context, result.getJson().toString(), 100).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	/**
	 * 答复用户消息发送线程处理方法
	 */
	private ThreadHandler handlerSendFile = new ThreadHandler(new ThreadHandler.ThreadResult() {
		// Reads the new message id from the "result" key of the reply and uploads the attachment
		// for it. A missing key throws and is printed, so no upload follows.
		public void handleResult(ResponseResult result) {
			if (result != null) {
				try {
					String id = result.getJson().getString("result");
					sendFile(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});

	/**
	 * 构造方法
	 */
	public SaveRemoteSessionInfo110Thread() {
	}

	public SaveRemoteSessionInfo110Thread(Context context, JSONObject joPoliceRemote2, JSONObject joSaveRemote2) {
		this.context = context;
		this.joPoliceRemote = joPoliceRemote2;
		this.joSaveRemote = joSaveRemote2;
	}

	/**
	 * 报警人发送文字信息到服务器方法
	 * 
	 * @param jo
	 *            文字信息数据
	 */
	public void alarmTextRemoteSession(JSONObject jo) {
		// 1.判断sessionId不为空
		if (StringUtil.isNotBlank(sessionId)) {
			// 2.构建请求参数
			RequestParameter requestParameter = new RequestParameter();
			// 3.json数据
			try {
				// The caller's object is modified in place. A failure to add the id is ignored,
				// and the request is still sent.
				jo.put("remote_session_id", sessionId);
			} catch (Exception e) {
			}
			requestParameter.setJson(jo);
			// 4.handler 返回数据处理
			requestParameter.setHandler(info_handler);
			// 5.请求接口地址
			requestParameter.setPath("/session/saveRemoteSessionInfo110");
			// 6.请求方法
			RequestFactory.RequestServerPostThread(requestParameter);
		}
	}

	/**
	 * 报警人发送图片信息到服务器方法
	 */
	public void alarmImageRemoteSession() {
		// 1.构建请求参数
		RequestParameter requestParameter = new RequestParameter();
		// 2.json数据
		JSONObject jo = new JSONObject();
		try {
			jo.put("dsen", "1");
			jo.put("type", 2);
			jo.put("longitude", 116.195841);
			jo.put("latitude", 39.945577);
			jo.put("fileLength", "3");
			jo.put("sendTime", (new Date()).getTime());
			jo.put("user_id", "755");
			// If no session reply has arrived yet, sessionId is null and org.json's put removes
			// the key, so the request carries no remote_session_id.
			jo.put("remote_session_id", sessionId);
			jo.put("content", "[图片]");
			jo.put("serverPath", "123.png");
			jo.put("destroyCount", 0);

		} catch (Exception e) {
		}
		requestParameter.setJson(jo);
		// 3.返回数据处理
		requestParameter.setHandler(handlerSendFile);
		// 4.接口地址
		requestParameter.setPath("/session/saveRemoteSessionInfo110");
		// 5. 请求方法
		RequestFactory.RequestServerPostThread(requestParameter);
	}

	/**
	 * 报警人发送视频信息到服务器方法
	 */
	public void alarmVideoRemoteSession() {
		// 1,构建请求参数
		RequestParameter requestParameter = new RequestParameter();
		// 2.json数据
		JSONObject jo = new JSONObject();
		// Same fixed fields as the image message, but with type 3, video content text and an mp4
		// server path. Its reply also goes to handlerSendFile.
		try {
			jo.put("dsen", "1");
			jo.put("type", 3);
			jo.put("longitude", 116.195841);
			jo.put("latitude", 39.945577);
			jo.put("fileLength", "3");
			jo.put("sendTime", (new Date()).getTime());
			jo.put("user_id", "755");
			jo.put("remote_session_id", sessionId);
			jo.put("content", "[视频]");
			jo.put("serverPath", "11.mp4");
			jo.put("destroyCount", 0);

		} catch (Exception e) {
		}
		requestParameter.setJson(jo);
		// 3.返回值处理
		requestParameter.setHandler(handlerSendFile);
		// 4.接口地址
		requestParameter.setPath("/session/saveRemoteSessionInfo110");
		// 5.请求方法
		RequestFactory.RequestServerPostThread(requestParameter);
	}

	/**
	 * 发送文件到服务器方法
	 * 
	 * @param id
	 *            信息Id
	 */
	private void sendFile(String id) {
		try {
			// 1.构建请求参数
			RequestParameter requestParameter = new RequestParameter();
			// The uploaded file is always the same fixed name under an Alarms folder in external
			// storage, whatever message id is passed.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Alarms" + "/" + "11.mp4");
			// 2.文件对象
			requestParameter.setFile(file);
			// 3.接口地址
			requestParameter.setPath("/session/updateAttachments/{infoid}/over");
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 4.参数设置
			requestParameter.setMap(map);
			// The {infoid} placeholder in the path matches this map key, which holds the message
			// id.
			map.put("infoid", id);
			// 5.返回数据处理
			requestParameter.setHandler(info_handler);
			// 6.请求方法
			RequestFactory.RequestServerPutThread(requestParameter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		try {
			// Passing the handler field lets the session-creation reply continue the chain. run
			// itself returns as soon as the child thread starts.
			AddPoliceRemoteSession110Thread addPoliceRemoteSession110Thread = new AddPoliceRemoteSession110Thread(context, handler,
					joPoliceRemote);
			// 2.线程启动
			addPoliceRemoteSession110Thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
