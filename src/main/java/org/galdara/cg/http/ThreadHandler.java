/*
 * Unpacks a ResponseResult stored under the key responseResult in a Message's data bundle and
 * passes it to a ThreadResult callback on the handler's thread.
 */
package org.galdara.cg.http;

import android.os.Handler;
import android.os.Message;

public class ThreadHandler extends Handler {
	private ThreadResult threadResult;

	public ThreadHandler(){}

	public ThreadHandler(ThreadResult threadResult){ this.threadResult = threadResult;}
	@Override
	public void handleMessage(Message msg) {
		ResponseResult responseResult = (ResponseResult) msg.getData().get("responseResult");
		threadResult.handleResult(responseResult);
	}

	public void setThreadResult(ThreadResult threadResult){
		this.threadResult = threadResult;
	}
	
	public static interface ThreadResult {
		public void handleResult(ResponseResult responseResult);
	}
}
