/*
 * Fetches user details with a GET on its own thread. The URL parameters come from the map given at
 * construction, and the reply goes to a handler set with setHandler before start().
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import java.util.HashMap;

import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ThreadHandler;

/**
 * 获取用户信息Thread.
 * 
 */
public class GetUserInfoThread extends Thread {

	private Context context;
	private ThreadHandler handler = null;
	private HashMap<String, Object> map = null;

	/**
	 * Construct a User Thread object!
	 * 
	 * @param context
	 *            context
	 * @param map
	 *            map
	 */
	public GetUserInfoThread(Context context, HashMap<String, Object> map) {
		this.context = context;
		this.map = map;
	}

	/**
	 * Set hander object!
	 * 
	 * @param handler
	 */
	public void setHandler(ThreadHandler handler) {
		this.handler = handler;
	}

	public void run() {
		try {
			RequestParameter requestParameter = new RequestParameter();
			/**
			 * 1.设置请求Url参数
			 */
			requestParameter.setMap(map);
			/**
			 * 2.设置返回处理Handler
			 */
			requestParameter.setHandler(handler);
			/**
			 * 3.设置请求地址
			 */
			requestParameter.setPath(RequestPath.getUserInfosById);
			/**
			 * 4.请求服务器
			 */
			RequestFactory.RequestServerGetThread(requestParameter);

		} catch (Exception e) {
			// Failures are only printed, so a caller waiting on the handler gets no error report
			// from this catch.
			e.printStackTrace();
		}
	}
}
