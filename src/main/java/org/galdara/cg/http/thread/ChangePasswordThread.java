/*
 * Posts a password-change request. The JSON passed to the constructor becomes the body of a POST
 * to the change-password path, and the response goes to whatever handler was set before start().
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

public class ChangePasswordThread extends Thread {

	private Context context;
	private JSONObject jo;

	private ThreadHandler handler = null;

	public ChangePasswordThread( Context context,JSONObject json ) {
		this.context = context;
		this.jo = json;
	}

	/**
	 * Set this before start(). run() copies the current value, which is null by default.
	 */
	public void setHandler( ThreadHandler handler ) {
		this.handler = handler;
	}

	@Override
	public void run() {
		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setJson(jo);
		requestParameter.setHandler(handler);
		requestParameter.setPath("/user/changePassword");
		RequestFactory.RequestServerPostThread(requestParameter);
	}
}
