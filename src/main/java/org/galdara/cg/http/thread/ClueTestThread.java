/*
 * Starts a ClueAttachmentsTestThread with the same context and handler and returns at once, so the
 * request runs on a second thread rather than this one.
 */
package org.galdara.cg.http.thread;

import android.content.Context;

import org.galdara.cg.http.ThreadHandler;

public class ClueTestThread extends Thread {
	private Context context; // 上下文
	private ThreadHandler handler;

	public ClueTestThread(Context context, ThreadHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			ClueAttachmentsTestThread clueAttachmentsTestThread = new ClueAttachmentsTestThread(
					context, handler);
			clueAttachmentsTestThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
