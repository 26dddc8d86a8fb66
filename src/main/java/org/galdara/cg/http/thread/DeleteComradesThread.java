/*
 * Posts the constructor's JSON to the delete-comrades path on its own thread. The reply reaches a
 * handler only if setHandler was called before start().
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 删除同僚线程
 * 
 */
public class DeleteComradesThread extends Thread {

	private Context context;
	private ThreadHandler handler = null;
	private JSONObject jo;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context对象
	 * @param jo
	 *            Json对象
	 */
	public DeleteComradesThread(Context context, JSONObject jo) {
		this.context = context;
		this.jo = jo;
	}

	/**
	 * 设置线程Handler
	 * 
	 * @param handler
	 */
	public void setHandler(ThreadHandler handler) {
		this.handler = handler;
	}


	/**
	 * Unlike AddComradesThread, no extra object is attached to this request. Nothing is caught
	 * here, so an exception from building or sending the request ends this thread.
	 */
	public void run() {
			RequestParameter requestParameter = new RequestParameter(); // 请求参数
			requestParameter.setJson(jo); // 设置请求参数
			requestParameter.setHandler(handler); // 设置返回Handler
			requestParameter.setPath("/user/deleteComrades"); // 设置请求地址
			RequestFactory.RequestServerPostThread(requestParameter); // 请求服务器方法

	}
}
