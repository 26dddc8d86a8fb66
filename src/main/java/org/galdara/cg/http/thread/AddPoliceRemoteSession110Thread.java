/*
 * Posts a JSON body to the addPoliceRemoteSession110 path on its own thread and routes the reply
 * to the handler passed to the constructor.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 添加110对话消息
 * 
 */
public class AddPoliceRemoteSession110Thread extends Thread {

	private ThreadHandler handler; // 返回handler

	private Context context;
	/**
	 * Starts as an empty object, but the only constructor always replaces it, so a null argument
	 * leaves this field null.
	 */
	private JSONObject jo = new JSONObject();

	/**
	 * 构造方法
	 */
	public AddPoliceRemoteSession110Thread(Context context, ThreadHandler handler, JSONObject jo) {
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
			e.printStackTrace();
		}
	}
}
