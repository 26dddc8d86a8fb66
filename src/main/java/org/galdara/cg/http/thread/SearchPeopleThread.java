/*
 * Searches for colleagues by keyword with a POST on its own thread. The reply goes to the handler
 * set by setHandler, which must be called before start().
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 查询同事信息线程
 * 
 */
public class SearchPeopleThread extends Thread {
	private Context context;
	private ThreadHandler handler = null;
	private String searchKey;

	/**
	 * 构造函数
	 */
	public SearchPeopleThread(Context context, String searchKey) {
		this.context = context;
		this.searchKey = searchKey;
	}

	/**
	 * 设置线程Handler
	 * 
	 * @param handler
	 */
	public void setHandler(ThreadHandler handler) {
		this.handler = handler;
	}

	public void run() {

		try {
			RequestParameter requestParameter = new RequestParameter();
			JSONObject jo = new JSONObject();
			// Every search sends the fixed adminFlag value "Q" with the keyword. A null searchKey
			// makes put remove that key, so the body then holds only adminFlag.
			jo.put("adminFlag", "Q");
			jo.put("searchKey", searchKey);
			requestParameter.setJson(jo);
			requestParameter.setHandler(handler);
			requestParameter.setPath("/user/searchPeople");
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
