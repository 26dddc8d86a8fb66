/*
 * A Handler that acts on messages by their what code and expects a Context in msg.obj. For
 * SINGLE_PRESS it opens session, session-info and upload data-access objects and builds a Runnable
 * that vibrates and posts a notification that opens MainActivity. DOUBLE_PRESS, LONG_PRESS and any
 * other code reach the default branch and do nothing.
 */
package org.galdara.cg.modules.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.SessionInfoDao;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.dao.XKeyEventDao;

public class MediaButtonHandler extends Handler {

	public static final int SINGLE_PRESS = 1;
	public static final int DOUBLE_PRESS = 2;
	public static final int LONG_PRESS = 3;
	public XKeyEventDao eventDao;

	@Override
	public void handleMessage(Message msg) {
		final int what = msg.what;
		// msg.obj must be a Context. Any other object throws ClassCastException here, before the
		// switch is reached.
		final Context context = (Context) msg.obj;
		switch (what) {
		case SINGLE_PRESS:{
			SessionDao sessionDao = new SessionDao(context);
			SessionInfoDao sessionInfoDao = new SessionInfoDao(context);
			UploadDao uploadDao = new UploadDao(context);
			final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// context and vibrator are final so that the anonymous Runnable can capture them.
			final Runnable upLoadOver = new Runnable() {
				
				public void run() {
					NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					// A fixed ID means a later notify call with the same ID replaces this
					// notification instead of adding a second one.
					int mId = 153512351;
					// The PendingIntent to launch our activity if the user selects this notification
					CharSequence from = "悄悄的报警成功";
					Notification notification  = new Notification();
					notification.icon = R.drawable.notification_icon;
					notification.tickerText = from;
					Intent notificationIntent = new Intent(context,MainActivity.class);
					// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0
					// for this intent, so only the newest one still works.
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					notification.defaults = Notification.DEFAULT_VIBRATE;
					// Android reads this as alternating off and on times in milliseconds: wait
					// 1000, vibrate 1000, wait 1000, vibrate 1000.
					notification.vibrate  = new long []{1000, 1000, 1000,1000};//震动提醒
					vibrator.vibrate(500);
					notification.setLatestEventInfo(context, context.getString(R.string.app_name),"报警成功" , contentIntent);
					mNM.notify(mId, notification);
				}
			};
			
		}break;
		default:
			break;
		}
	}
   
}
