/*
 * Builds a JSON summary of one clue and posts it to RequestPath.createRemessInfo through
 * RequestFactory. The summary holds the clue's text fields, position, time and the logged-in
 * user's server id. Only the number of attachments is sent, not the files themselves.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;

/**
 * 只上传议单信息（不含议单附件）
 * 
 */
public class UploadOnlyClueInfoThread extends Thread {
	private String TAG = "UploadClueInfoThread";
	private Context context;
	private Clue clue;
	Handler handler = null;

	/**
	 * Unlike the other request threads, the handler arrives through the constructor, so it is
	 * fixed before start.
	 */
	public UploadOnlyClueInfoThread(Context context, Clue clue, Handler handler) {
		this.context = context;
		this.clue = clue;
		this.handler = handler;
	}

	public void run() {
		JSONObject joClueInfo = new JSONObject();
		try {
			joClueInfo.put("remessExplain", clue.remessExplain);
			// Requires App.logonUser to be set. If it is null, the exception is caught below and
			// the object is sent holding only remessExplain.
			joClueInfo.put("userId", App.logonUser.serverId);
			joClueInfo.put("lat", clue.lat);// 纬度
			joClueInfo.put("lng", clue.lng);// 经度
			joClueInfo.put("remessType", clue.remessType);
			joClueInfo.put("remessAddress", clue.remessAddress);
			joClueInfo.put("remessTime", clue.remessTime);// 记录时间
			// attachmentCount is sent under the key remessCount.
			joClueInfo.put("remessCount", clue.attachmentCount);// 附件个数

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setJson(joClueInfo);
			requestParameter.setHandler(handler);
			// The Clue itself travels in the request parameter alongside its JSON form.
			requestParameter.setObject(clue);
			requestParameter.setPath(RequestPath.createRemessInfo);
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
