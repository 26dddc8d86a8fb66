/*
 * Fetches the client name from the server and saves it locally. run() issues a GET with a fixed
 * path, and when "status" is "200" the handler stores the response's "msg" as "clientName" in the
 * private "client_preferences" file.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.content.SharedPreferences;

import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.Logger;

public class GetClientNameThread extends Thread {

	private Context context;
	private static final String TAG = "GetClientNameThread";

	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult( ResponseResult result ) {
			try {
				if (result != null) {
					// Any other status, a null result or a missing key leaves the stored name
					// unchanged; exceptions are only printed.
					if ("200".equals(result.getJson().getString("status"))) {
						SharedPreferences sp = context.getSharedPreferences(
								"client_preferences", Context.MODE_PRIVATE);
						// commit() writes synchronously on the handler's thread.
						sp.edit().putString("clientName",result.getJson().getString("msg")).commit();
						Logger.d(TAG, result.getJson().getString("msg"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	public GetClientNameThread( Context context ) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setPath("/user/getClientName/1/over");
			requestParameter.setHandler(handler);
			RequestFactory.RequestServerGetThread(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
