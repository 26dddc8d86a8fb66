/*
 * Posts the given JSON to the addPoliceRemoteSession110 path on its own thread, the same request
 * AddPoliceRemoteSession110Thread makes, and hands the reply to the handler passed in.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 上传报警笔记 110 报警笔记功能信息.
 */
public class SoundAlarmAttachmentThread extends Thread {
	private Context context; // 上下文
	private JSONObject jo;
	private ThreadHandler handler; // 返回handler

	/**
	 * 构造方法
	 */
	public SoundAlarmAttachmentThread(Context context,
			ThreadHandler handler, JSONObject jo) {
		this.context = context;
		this.handler = handler;
		this.jo = jo;
	}

	public void run() {
		try {

			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setJson(jo);
			requestParameter.setHandler(handler);
			requestParameter.setPath("/session/addPoliceRemoteSession110");
			RequestFactory.RequestServerPostThread(requestParameter);

		} catch (Exception e) {
			// Exceptions are printed and not passed on, so the handler may receive nothing when
			// the request fails here.
			e.printStackTrace();
		}

	}
}
