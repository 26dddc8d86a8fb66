/*
 * Requests an available server with a GET and shows the returned JSON as a toast. The map passed
 * to the constructor replaces the empty default and is sent with a path that holds an {account}
 * placeholder. The fixed handler displays the response, and exceptions in run() are only printed.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;

public class GetAvableServerThread extends Thread{
	
	private Context context;
	HashMap<String, Object> jo = new HashMap<String, Object>();  
	
	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult(){

		@Override
		public void handleResult(ResponseResult result) {
			if(result != null){
				// Needs a non-null JSON body, since getJson().toString() is called directly.
				Toast.makeText(context, result.getJson().toString(), 100).show();
			}
		}
	});
	public GetAvableServerThread(Context context,HashMap<String, Object> json){
		this.context = context;
		this.jo = json;
	}
	@Override
	public void run() {
		try{
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setMap(jo);
			requestParameter.setHandler(handler);
			requestParameter.setPath("/gsm/getAvableServer/{account}/over");
			RequestFactory.RequestServerGetThread(requestParameter);
		}catch(Exception e){e.printStackTrace();}
	}
	
}
