/*
 * Posts a JSON record to the addSosInfo path on its own thread, with an android.os.Handler rather
 * than a ThreadHandler receiving the reply.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;

/**
 * 报警笔记发送线程(语音,预留)
 * 
 */
public class SosSoundAttachmentThread extends Thread {
	private Context context; // 上下文
	private JSONObject jo; // 笔记JSONObject数据
	private Handler handler;

	/**
	 * 构造方法
	 */
	public SosSoundAttachmentThread(Context context, Handler handler,
			JSONObject jo) {
		this.context = context;
		this.handler = handler;
		this.jo = jo;
	}

	/**
	 * There is no try block here, so any exception from building or sending the request ends this
	 * thread.
	 */
	public void run() {
		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setJson(jo);
		requestParameter.setHandler(handler);
		requestParameter.setPath("/sos/addSosInfo");
		RequestFactory.RequestServerPostThread(requestParameter);
	}
}
