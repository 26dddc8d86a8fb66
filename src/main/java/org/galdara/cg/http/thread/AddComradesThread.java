/*
 * Posts the JSON given to the constructor to the add-comrades path on its own thread, along with
 * an optional reply handler and an arbitrary attached object. Set both before start(), because run
 * reads each field only once.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 添加同僚线程
 * 
 */
public class AddComradesThread extends Thread {

	private Context context;
	private ThreadHandler handler = null;
	private JSONObject jo;
	private Object obj;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context对象
	 * @param jo
	 *            Json对象
	 */
	public AddComradesThread(Context context, JSONObject jo) {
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
	 * 设置线程保存对象
	 * 
	 * @param obj
	 */
	public void setObject(Object obj) {
		this.obj = obj;
	}

	/**
	 * The request goes to RequestFactory.RequestServerPostThread. Any reply goes to the handler
	 * field, which stays null unless setHandler was called.
	 */
	public void run() {
			RequestParameter requestParameter = new RequestParameter(); // 请求参数
			requestParameter.setJson(jo); // 设置请求参数
			requestParameter.setHandler(handler); // 设置返回Handler
			requestParameter.setObject(obj);
			requestParameter.setPath("/user/addComrades"); // 设置请求地址
			RequestFactory.RequestServerPostThread(requestParameter); // 请求服务器方法

	}
}
