/*
 * Downloads an app update package in the background when a broadcast carries "version" and
 * "location" extras, and shows the progress in an ongoing notification. onReceive resets the
 * progress and the notification, then starts an UpdateThread. The thread streams the file into the
 * update directory while a timer posts the current percentage to updateHandler every 100 ms. If
 * the package has the installed app's package name and signatures, a success message is posted,
 * and the handler stops the timer, clears the notification and broadcasts the APK path. Any
 * failure posts a failure message instead.
 */
package org.galdara.cg.modules.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.galdara.cg.R;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.SharedPreferencesUtils;

public class UpdateReceiver extends BroadcastReceiver {

	private Context context;
	/**
	 * Chosen once when the class loads, so every receiver in the process reuses one id.
	 */
	private static final int NOTIFICATION_ID = new Random().nextInt(Integer.MAX_VALUE);// 随机通知id，避免通知冲突
	private NotificationManager manager;
	private Notification notif;
	private String location;// 下载地址
	private String latestVersion;// 最新版本号
	/**
	 * Gates onReceive: a new download starts only while this is true, and the thread sets it true
	 * again when it ends, whether it succeeded or failed.
	 */
	private boolean isDownloadComplete = true;// 是否下载完成，完成则开启新下载，否则不重新下载
	private Timer updateTimer = new Timer();// 下载进度条定时器
	/**
	 * Starts at 1 and is replaced by the server's content length before any progress is computed.
	 */
	private int fileLength = 1;
	private int downloadIndex;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		latestVersion = intent.getStringExtra("version");
		location = intent.getStringExtra("location");
		Logger.i(getClass().getSimpleName(), "latestVersion===" + latestVersion);
		if (isDownloadComplete) {// 上次下载已完成
			// 取消当前定时器
			if (updateTimer != null) {
				// Stops a timer left from an earlier run, so it no longer posts progress into the
				// new notification.
				updateTimer.cancel();
				updateTimer.purge();
				updateTimer = null;
			}
			// 重新设置下载进度
			downloadIndex = 0;
			Logger.i("", "UpdateReceiver is comming!!!!");
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 取消旧下载进度
			if (notif != null) {
				// The id does not change between runs, so this removes the previous progress
				// notification before the new one is posted.
				manager.cancel(NOTIFICATION_ID);
			}
			notif = new Notification();
			// The ongoing and no-clear flags keep the progress notification from being swiped away
			// during the download.
			notif.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;
			notif.contentView = new RemoteViews(context.getPackageName(),
					R.layout.notification_processbar);
			notif.icon = R.drawable.ic_launcher;
			notif.contentView.setTextViewText(
					R.id.notification_text,
					context.getString(R.string.update_notify_info)
							+ downloadIndex + "%");
			notif.contentView.setProgressBar(R.id.notification_progress, 100,
					downloadIndex, false);
			manager.notify(NOTIFICATION_ID, notif);
			Log.v("UpdateReceiver", "UpdateThread");
			new UpdateThread().start();

		} else {
			Logger.i("", "UpdateReceiver is alive!!!!");

		}

	}

	public class UpdateThread extends Thread {

		@Override
		public void run() {
			// 每100毫秒发送消息刷新notification一次
			updateTimer = new Timer();
			// The first tick fires at once and then every 100 ms; the task only reads
			// downloadIndex and leaves the UI work to the handler.
			updateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message processMsg = new Message();
					processMsg.what = 0;
					processMsg.obj = downloadIndex;
					updateHandler.sendMessage(processMsg);
				}
			}, 0, 100);
			String fileName = "cgt" + latestVersion + ".apk";
			File dir = new File(Contents.SDPATH + "update");
			File apkFile = new File(dir, fileName);
			byte[] buffer = new byte[1024 * 4];
			try {
				// Compares canonical paths and refuses a version string that would put the file
				// outside the update directory.
				if (!isInDirectory(dir, apkFile)) {
					throw new IOException("Invalid update file name: " + fileName);
				}
				if (apkFile.exists()) {
					// 如果文件存在，删除它
					apkFile.delete();
				}
				SharedPreferences.Editor edt = context.getSharedPreferences("client_preferences",
						Context.MODE_PRIVATE).edit();
				// This edit is not committed here; it is committed together with the false value
				// after a good download.
				edt.putBoolean("IS_DOWNLOADING", true);
				URL url = new URL(location);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				fileLength = conn.getContentLength();
				InputStream inputStream = conn.getInputStream();
				FileOutputStream outputStream = new FileOutputStream(apkFile);
				int offset = 0;
				int bytes = 0;
				while ((bytes = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytes);
					offset += bytes;

					// Percent done; for example, 512 of 2,048 bytes gives (512 / 2048) × 100 = 25.
					downloadIndex = (int) (((float) offset / (float) fileLength) * 100);
				}
				outputStream.flush();
				inputStream.close();
				outputStream.close();
				// The file is deleted unless it has this app's package name and the same
				// signatures as the installed app.
				if (!hasSameSignature(apkFile)) {
					apkFile.delete();
					throw new IOException("Update package signature does not match");
				}
				edt.putBoolean("IS_DOWNLOADING", false).commit();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = apkFile.getPath();
				msg.getData().putCharSequence("UPDATE_SUCCESS_MESSAGE",
						"是否安装 :  "
								+ context.getResources().getString(
										R.string.app_name) + latestVersion
								+ " ?");
				updateHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				if (updateTimer != null) {
					updateTimer.cancel();
					updateTimer.purge();
					updateTimer = null;
				}
				Message msg = new Message();
				msg.what = 2;
				updateHandler.sendMessage(msg);
			}
			isDownloadComplete = true;
		}
	}

	private static boolean isInDirectory(File dir, File file) throws IOException {
		// The trailing separator stops a sibling folder whose name only begins with the directory
		// name, such as update2, from passing the prefix test.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order.
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Handles 0 for progress, 1 for success with the APK path in obj, and 2 for failure; it binds
	 * to the Looper of the thread that creates the receiver.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int index = (Integer) msg.obj;
				notif.contentView.setTextViewText(R.id.notification_text,
						context.getString(R.string.downloading) + index + "%");
				notif.contentView.setProgressBar(R.id.notification_progress,
						100, index, false);
				manager.notify(NOTIFICATION_ID, notif);
				break;
			case 1:
				// 拿到下载地址，发送广播
				if (updateTimer != null) {
					updateTimer.cancel();
					updateTimer.purge();
					updateTimer = null;
				}
				String apkPath = (String) msg.obj;
				if (notif != null) {
					manager.cancel(NOTIFICATION_ID);
				}
				Intent downloadSuccessIntent = new Intent(
						"android.intent.action.downloadSuccessReceiver");
				downloadSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				downloadSuccessIntent.putExtra("UPDATE_APK_LOCATION", apkPath);
				CharSequence tickleStr = msg.getData().getCharSequence(
						"UPDATE_SUCCESS_MESSAGE");
				downloadSuccessIntent.putExtra("UPDATE_SUCCESS_MESSAGE",
						tickleStr);
				context.sendBroadcast(downloadSuccessIntent);
				break;
			// On failure the notification keeps its flags but shows a failure text, and
			// IS_DOWNLOADING is reset to false through the shared-preferences helper.
			case 2:
				notif.contentView.setTextViewText(R.id.notification_text, "下载失败");
				manager.notify(NOTIFICATION_ID, notif);
				SharedPreferencesUtils.WriteSharedPreferences(
						"client_preferences", "IS_DOWNLOADING", false);
				break;

			}
		}

	};
}
