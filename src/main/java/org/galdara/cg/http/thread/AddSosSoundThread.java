/*
 * Uploads one local file with a PUT to the uploadSosInfo path on its own thread. The file is tied
 * to an SOS record by its id, and the outcome is reported to the handler given at construction.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ThreadHandler;

/**
 * 力控发送报警笔记语音/视频线程
 * 
 */
public class AddSosSoundThread extends Thread {

	private Context context; // 上下文
	private String filePath; // 文件地址
	private long sosid; // 文件所属笔记id
	private ThreadHandler uploadhandler; // 返回handler

	/**
	 * 构造方法
	 */
	public AddSosSoundThread(Context context, String filePath, long sosid, ThreadHandler uploadhandler) {
		this.context = context;
		this.filePath = filePath;
		this.sosid = sosid;
		this.uploadhandler = uploadhandler;
	}

	public void run() {

		try {
			RequestParameter requestParameter = new RequestParameter(); // 请求参数
			File file = new File(filePath);
			requestParameter.setFile(file);
			// The {sosinfid} placeholder in this path has the same name as the map key filled
			// below with the record id.
			requestParameter.setPath("/sos/uploadSosInfo/{sosinfid}/over"); // 设置请求地址
			HashMap<String, Object> map = new HashMap<String, Object>();
			requestParameter.setMap(map);
			// The long sosid is boxed into a Long when it is stored in the map.
			map.put("sosinfid", sosid);
			requestParameter.setHandler(uploadhandler); // 设置返回Handler
			RequestFactory.RequestServerPutThread(requestParameter); // 请求服务器方法
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
