/*
 * Starts or pauses a resumable download: a pause flags the given DownloadFile and returns null,
 * otherwise a new DownloadFile thread is started and returned so the caller can pause it later.
 */
package org.galdara.cg.utils.breakpoint;

import android.content.Context;
import android.os.Handler;

import org.galdara.cg.db.entity.SessionInfo;

public class BreakPointUtil {

	public static DownloadFile Download(boolean isPause, String downurl,
			DownloadFile download, Handler myHandler, String savePath,
			String fileName, SessionInfo info, Context mContext) {
		if (isPause) {
			if (download != null)
				download.setPause(isPause);
			return null;
		} else {
			// 开始下载
			download = new DownloadFile(myHandler, downurl, savePath, fileName,
					info, mContext);
			download.start();
			return download;
		}
	}
}
