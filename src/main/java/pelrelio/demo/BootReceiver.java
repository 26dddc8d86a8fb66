/*
 * Starts GPSService whenever this receiver gets a broadcast, so location tracking begins without
 * the user opening the app.
 */
package pelrelio.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	private String	TAG					= "GPSSER";
	@Override
	public void onReceive(Context context, Intent intent) {
	      Intent service = new Intent(context, GPSService.class);
	      context.startService(service);
	      Log.v(TAG, "开机自动服务自动启动.....");
	}

}
