/*
 * Creates a new session on the server from a background thread. The session's name and time, a
 * fixed type of "0" and the logged-in user's server id go into a JSON body, which is posted to the
 * session endpoint. The reply goes to the handler passed in.
 */
package org.galdara.cg.modules.home.alarm.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.Session;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 新建会话线程
 */
public class AddPoliceRemoteSession110Thread extends Thread {
	private Context context;
	private ThreadHandler handler;
	private Session session;


	public AddPoliceRemoteSession110Thread(Context context, Session session, ThreadHandler handler) {
		this.context = context;
		this.handler = handler;
		this.session = session;
	}

	@Override
	public void run() {
		try {
			RequestParameter requestParameter = new RequestParameter();
			JSONObject jo = new JSONObject();
			jo.put("name", session.name);
			jo.put("createDate", session.infoTime);
			jo.put("type", "0");
			jo.put("start_user_id", App.logonUser.serverId);
			requestParameter.setJson(jo);
			requestParameter.setHandler(handler);
			requestParameter.setPath("/session/addPoliceRemoteSession110");
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
