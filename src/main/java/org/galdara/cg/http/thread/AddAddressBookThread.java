/*
 * Sends one address-book entry to the server: run() wraps the JSON given to the constructor in a
 * RequestParameter and posts it to the add path. Any handler set beforehand receives the response.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

public class AddAddressBookThread extends Thread {
	
	private Context context;
	private JSONObject jo;
	
	private ThreadHandler handler = null;
	
	public AddAddressBookThread(Context context,JSONObject json){
		this.context = context;
		this.jo = json;
	} 
	/**
	 * Call this before start(). run() reads the field once, and the field starts as null.
	 */
	public void setHandler(ThreadHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		RequestParameter requestParameter = new RequestParameter();
		requestParameter.setJson(jo);
		requestParameter.setHandler(handler);
		requestParameter.setPath("/addressBook/addAddressBook");
		RequestFactory.RequestServerPostThread(requestParameter);
	}
	
}
