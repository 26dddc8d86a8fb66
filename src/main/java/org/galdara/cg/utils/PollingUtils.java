/*
 * Schedules and cancels a repeating alarm that starts a given service every so many seconds.
 */
package org.galdara.cg.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {
	/**
	 * Only guards against a second start within this process. It is not saved, so it resets to
	 * false when the process restarts.
	 */
	static boolean isPolling=false;
	// 开启轮询服务
	public static void startPollingService(Context context, int seconds, Class<?> cls) {
		if (isPolling) {
			return;
		}
		isPolling=true;
		// 获取AlarmManager系统服务
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 包装需要执行Service的Intent
		Intent intent = new Intent(context, cls);
		// Start and stop build the same intent with request code 0, so stop gets a matching
		// PendingIntent and cancel removes this alarm. Scheduling again with a matching
		// PendingIntent replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 触发服务的起始时间
		long triggerAtTime = SystemClock.elapsedRealtime();

		// 使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
		manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, seconds * 1000, pendingIntent);
	}

	// 停止轮询服务
	public static void stopPollingService(Context context, Class<?> cls) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, cls);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		manager.cancel(pendingIntent);
		isPolling=false;
	}
}
