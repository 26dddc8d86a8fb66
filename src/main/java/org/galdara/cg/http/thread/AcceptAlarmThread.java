package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.Logger;

/**
 * 力控接警 Thread.
 * 
 */
public class AcceptAlarmThread extends Thread {
	
	private final String TAG = "AcceptAlarmThread";
	private SOSInfo info;
	private Context context;
	/** 
	 * Http Server Data result. 
	 */
	private ResponseResult result = null;
	/** 
	 * Thread Handler. 
	 */
	private ThreadHandler threadHandler;
	private int position;

	/**
	 * position is not used here; it is sent back unchanged in the result message.
	 */
	public AcceptAlarmThread(SOSInfo info, Context context,ThreadHandler handler,int position) {
		this.context = context;
		this.info = info;
		this.threadHandler = handler;
		this.position = position;
	}

	@Override
	public void run() {
		try {
			// Toast.makeText below runs on this worker thread, and Android needs a Looper on the
			// calling thread to build a Toast; without this call it throws.
			Looper.prepare();
			JSONObject json = new JSONObject();
			boolean return_value = false;
			json.put("id", info.serverId.toString());
			// App.logonUser must be a User with a serverId. Otherwise the cast or the null access
			// throws, and the outer catch logs it and reports failure to the handler.
			json.put("user_id", App.logonUser.serverId.toString());
			json.put("time", System.currentTimeMillis());

			RequestParameter parameter = new RequestParameter();
			parameter.setJson(json);
			parameter.setPath(RequestPath.acceptSos);

			result = RequestFactory.RequestServerPost(parameter);
			if ((result != null)) {
				JSONObject json1 = result.getJson();
				try {
					String value = json1.get("status").toString();
					if (value.equals("200")) {
						Toast.makeText(context, "已接警",Toast.LENGTH_LONG).show();
						Log.d(TAG,"已接警");
						return_value = true;
					}
				} catch (Exception e) {
					Logger.e(
							getClass().getName()
									+ "acceptHandler", e.getMessage(), e);
				}finally{
					// This runs whenever a response arrived, even if reading "status" threw.
					// "result" is true only for status "200". A null response is reported as
					// failure below.
					sendResult(return_value);
				}
			} else {
				sendResult(false);
			}
		} catch (Exception e) {
			Logger.e(getClass().getName() + "clickFun", e.getMessage(), e);
			sendResult(false);
		}
	}

	private void sendResult(boolean accepted) {
		if (threadHandler != null) {
			Message msg = threadHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putBoolean("result", accepted);
			data.putInt("position", position);
			msg.setData(data);
			threadHandler.sendMessage(msg);
		}
	}
}
