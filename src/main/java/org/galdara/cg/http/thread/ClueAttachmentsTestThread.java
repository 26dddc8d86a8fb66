/*
 * Builds a clue report from fixed sample field values and posts it to the uploadClueInfo path on
 * its own thread. The reply goes to the handler passed in, and nothing else from the caller
 * affects the request.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.json.JSONObject;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

public class ClueAttachmentsTestThread extends Thread {

	private Context context; // 上下文
	private ThreadHandler handler;
	private ThreadHandler handler1;

	/**
	 * 构造方法
	 */
	public ClueAttachmentsTestThread(Context context, ThreadHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void run() {

		try {
			RequestParameter requestParameter = new RequestParameter();

			JSONObject jo = new JSONObject();
			jo.put("caseTypeName", "抢劫");
			jo.put("caseDescription", "说明");
			jo.put("uploadPlace", "示例市示例区示例路1号");// 上报地址
			jo.put("userId", "755");// 上传用户id
			// The existing comments pair pointY with longitude and pointX with latitude, and the
			// key names are sent exactly as written.
			jo.put("pointY", "116.195849");// 经度
			jo.put("pointX", "39.945585");// 纬度
			jo.put("caseTypeId", "508");// 案件类型id
			jo.put("shootPlace", "北京");// 拍摄地址
			// The incident id key is sent with an empty string rather than being left out.
			jo.put("policeIntelligenceId", "");// 警情id
			jo.put("isAnonymous", "1");// 匿名上报（0:非匿名上报、1:匿名上报）
			requestParameter.setJson(jo);
			requestParameter.setHandler(handler);
			requestParameter.setPath("/warninformation/uploadClueInfo");
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
