/*
 * Downloads the attachment of one SOS record into a per-account folder on its own thread. The
 * saved file is named from the record's fileName, and progress is reported through the given
 * Handler.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

import org.galdara.cg.App;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;

public class DownloadAlarmAudioThread extends Thread {
	private Context context;
	private Handler threadHandler;
	private SOSInfo info;

	public DownloadAlarmAudioThread(SOSInfo info, Context context,
			Handler threadHandler) {
		this.context = context;
		this.info = info;
		this.threadHandler = threadHandler;
	}

	public void run() {
		// This runs before the try block, so if App.logonUser is null the exception here is not
		// logged by the catch below.
		String savePath = Contents.SDPATH + App.logonUser.account
				+ "/audio/sosreceive";
		File f1 = new File(savePath);
		if (!f1.exists()) {
			f1.mkdirs();
		}
		try {
			// Gives this worker thread a Looper, which Android requires before a Handler or Toast
			// can be created on it.
			Looper.prepare();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sosInfoId", info.serverId);

			RequestParameter parameter = new RequestParameter();
			parameter.setMap(map);
			parameter.setFilePath(savePath);
			parameter.setFileName(info.fileName);
			parameter.setHandler(threadHandler);
			parameter.setPath(RequestPath.getSosInfoAttachmentById);
			RequestFactory.RequestServerGetThread(parameter);

		} catch (Exception e) {
			Logger.e(getClass().getName() + "clickFun", e.getMessage(), e);
		}
	}
}
