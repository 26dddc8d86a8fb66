/*
 * Long-running foreground service that watches headset plugging and connectivity changes and
 * restarts auto-login when it is torn down. onCreate registers the headset-plug and connectivity
 * receivers. Each start command stops AutoLoginService, stores the static instance and starts,
 * only once, a thread that calls registMediaButtonEvent every five seconds while isXKey is set.
 * The nested receiver sets isXKey from headset-plug broadcasts, updates ISSELECT, and tracks
 * media-button presses for long-press detection. onDestroy stops the thread, unregisters the
 * receivers, and restarts AutoLoginService through stopRequest if the network is up and isLogout
 * is false. isWorked lets AutoLoginService find out whether this service is running.
 */
package org.galdara.cg.modules.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.galdara.cg.App;
import org.galdara.cg.db.dao.SharePreferencesDao;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.modules.home.xkey.PopupXkeyActivity;
import org.galdara.cg.modules.receiver.XCodeConnectionReceiver;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.NetStatusUtil;

/***
 * 通信管理服务
 *  注册耳机插拔和网络状态广播，销毁时在网络正常且未注销的情况下重启AutoLoginService
 */
public class CommunicationManagerService extends Service {

	public static final int ALARM_REQUESTCODE = 2;

	/**
	 * Set in onStartCommand, not onCreate, so getInstance returns null until the first start
	 * command.
	 */
	private static CommunicationManagerService instance;
	private MyMediaButtonIntentReceiver buttonIntentReceiver;
	
	private XCodeConnectionReceiver xcodeConnReceiver;

	private CommunicationBinder mBinder;

	public PowerManager.WakeLock wakeLock;

	/**
	 * volatile because the receiver writes it on the main thread while the polling thread reads
	 * it.
	 */
	public static volatile boolean isXKey = false;

	private AudioManager mAudioManager;
	
	public static boolean  ISSELECT=false;
	
	/**
	 * stopRequest sets this to true every time, and no code here resets it, so only the first
	 * stopRequest after it became false can restart AutoLoginService.
	 */
	public static boolean isLogout=false;

	private ComponentName rec;

	/**
	 * Filled by add, which is synchronized because LinkedList is not thread-safe.
	 */
	private Queue<RequestParameter> httpQueue;

	private RegisterMediaEventThread mediaEventThread;


	public class CommunicationBinder extends Binder {
		public CommunicationManagerService getSerice() {
			return CommunicationManagerService.this;
		}
	}

	

	@Override
	public void onCreate() {
		super.onCreate();
		// onBind returns this binder, so bound clients can reach the service object through
		// getSerice.
		mBinder = new CommunicationBinder();
		httpQueue = new LinkedList<RequestParameter>();
		//去掉状态栏
		Notification notification = new Notification();
		startForeground(0,notification);
		injectReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command stops AutoLoginService by its action, so that service does not keep
		// running next to this one.
		android.content.Intent il = new android.content.Intent("org.galdara.cg.modules.service.AutoLoginService");
		il.setPackage(getApplicationContext().getPackageName());
		stopService(il);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		instance = this;
		Log.v("tag", "start----");	
		// Only one polling thread is created across repeated start commands; onDestroy clears the
		// field after interrupting it.
		if (mediaEventThread == null) {
			mediaEventThread = new RegisterMediaEventThread();
			mediaEventThread.start();
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v("tag", "start----");
	}
	

	public static CommunicationManagerService getInstance() {
		return instance;
	}

	/**
	 * 注册耳机插拔的广播、网络链接状态的广播
	 */
	private void injectReceiver() {
		buttonIntentReceiver = new MyMediaButtonIntentReceiver();
		IntentFilter buttonIntentFilter = new IntentFilter();
		buttonIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(buttonIntentReceiver, buttonIntentFilter);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// rec names the nested receiver so stopReceiver can unregister it as the media-button
		// receiver.
		rec = new ComponentName(getPackageName(),MyMediaButtonIntentReceiver.class.getName());
		xcodeConnReceiver = new XCodeConnectionReceiver();
		IntentFilter xCodeConnfilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(xcodeConnReceiver, xCodeConnfilter);

	}

	private void stopReceiver() {
		Log.v("tag", "----stopReceiver----");
		if (buttonIntentReceiver != null) {
			unregisterReceiver(buttonIntentReceiver);
		}
		if (xcodeConnReceiver != null) {
			this.unregisterReceiver(xcodeConnReceiver);
		}
		// mAudioManager is assigned only in injectReceiver, which onCreate runs.
		mAudioManager.unregisterMediaButtonEventReceiver(rec);
	}

	/**
	 * 每5秒钟检查一次，耳机插入时调用registMediaButtonEvent
	 */
	class RegisterMediaEventThread extends Thread {
		public void run() {
			// The loop polls every 5000 ms until the thread is interrupted.
			while (true) {
				if (isXKey) {
					registMediaButtonEvent();
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Returning on interrupt is what ends the loop; an interrupt that arrives
					// between sleeps keeps its flag, so the next sleep throws at once.
					return;
				}
			}
		}
	}

	public void registMediaButtonEvent() {
	}

	/**
	 * 网络正常且未注销时重启AutoLoginService
	 */
	public void stopRequest() {
		// A restart needs both a working network and no prior logout.
		if(NetStatusUtil.getStatus(CommunicationManagerService.this)&&!isLogout){
			Logger.i(getClass().getSimpleName(),"service shutdownning"+" ======= 重启 服务 ====");
			Contents.serviceStatus=1;
			android.content.Intent ll = new android.content.Intent("org.galdara.cg.modules.service.AutoLoginService");
			ll.setPackage(getPackageName());
			startService(ll);		
		}
		isLogout=true;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The polling thread is stopped before the receivers that set isXKey are unregistered.
		if (mediaEventThread != null) {
			mediaEventThread.interrupt();
			mediaEventThread = null;
		}
		// 停止广播接收器
		stopReceiver();
		// Runs after the receivers are gone, so the restart it may trigger sees none of this
		// instance's registrations.
		stopRequest();
		// 释放WakeLock
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
		Log.v("tag", "ondestroy");
	}

	public static class MyMediaButtonIntentReceiver extends BroadcastReceiver {

		/**
		 * Fields are static so press state persists across receiver instances.
		 */
		static int clickCount = 0;

		static long mLastClickTime = 0;
		static boolean mDown = false;
		static boolean isLongPress = false;

		static final String TAG = "MyMediaButtonIntentReceiver";
		static final int LONG_PRESS_DELAY = 1000;

		static Handler mHandler = new Handler();

		private Vibrator vibrator;

		private SharePreferencesDao dao;

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
				KeyEvent event = intent
						.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event == null) {
					return;
				}
				int action = event.getAction();
				long eventtime = event.getEventTime();
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					// Trace: a first down with repeat count 0 at 5000 ms stores 5000 and sets
					// mDown; a later down at 6200 ms is 1200 ms past that, over 1000, so it logs a
					// long press and clears mDown; a down at 5500 ms only sets isLongPress.
					if (mDown) { // 再次检测long press
						if (mLastClickTime != 0
								&& (eventtime - mLastClickTime) > LONG_PRESS_DELAY) {

							Log.d(TAG, "long press");
							mDown = false;
						}
						isLongPress = true;
					} else {
						if (event.getRepeatCount() == 0) {
							mLastClickTime = eventtime;
							mDown = true;
							isLongPress = false;
						}
					}
					break;
				case KeyEvent.ACTION_UP:
				default:
					break;
				}
			}
			// A separate custom action replaces ISSELECT with its boolean extra, which defaults to
			// false.
			if ("org.ismart.cg.media.ISSELECT".equals(intentAction)) {
				ISSELECT=intent.getBooleanExtra("ISSELECT_NAME", false);
				Log.d("tag", "isSelect is change =》"+CommunicationManagerService.ISSELECT);
			}
			// Called for every broadcast, but checkState returns at once unless the action is
			// headset plug.
			checkState(context, intent, intentAction);
		}

		public void touchBack() {
			if (vibrator == null) {
				vibrator = (Vibrator) App.getContext().getSystemService(
						Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(100);
		}

		private static void showToast() { // 弹无网络提示
			Toast.makeText(App.getContext(), "您尚未登录，请检查您的网络",
					Toast.LENGTH_SHORT).show();
		}

		@SuppressWarnings("unused")
		private void checkState(Context context, Intent intent,
				String intentAction) {
			if (!Intent.ACTION_HEADSET_PLUG.equals(intentAction))
				return;
			if (intent.hasExtra("state")) {
				// A state of 0 (unplugged) clears isXKey; 1 reloads the saved selection and sets
				// isXKey on the running instance; any other value is ignored.
				if (intent.getIntExtra("state", 0) == 0) {
					isXKey = false;
					
				} else if (intent.getIntExtra("state", 0) == 1) {
					if (dao == null) {
						dao = new SharePreferencesDao();
					}
					ISSELECT	=dao.getIsSelectXKey();
					getInstance().registMediaButtonEvent();
					getInstance().isXKey = true;
					if (!Contents.isCurrentCityOpenAlarm
							&& !Contents.isOpenExperience) {
						context.getSharedPreferences(
								"IS_SPLASH", Context.MODE_APPEND).getBoolean("IS_SPLASH", true);
					}
				}
			}
		}

		private boolean isTaskTop(Context context,ActivityManager mActivityManager) {
			// Only the top task is checked; an empty list counts as not being in front.
			List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				return context.getPackageName().equals(
						tasksInfo.get(0).topActivity.getPackageName());
			}
			return false;

		}

		private void startXKeyDialog(Context context) {
			// The finish broadcast is sent before the new popup activity is started.
			context.sendBroadcast(new Intent("org.galdara.cg.FINISH_XKEYDIALOG"));
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			Intent intent = new Intent();
			intent.setClass(context, PopupXkeyActivity.class);
			if(!isTaskTop(context,am)){
				// CLEAR_TASK is added only when this app is not in front; NEW_TASK is always
				// needed because the context may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public synchronized void add(RequestParameter requestParameter) {
		httpQueue.offer(requestParameter);
	}
	
	/**
	 * 判断CommunicationManagerService是否正在运行
	 * 
	 * @param mContext
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isWorked(Context mContext) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are scanned, and only an exact class-name match counts as
		// running.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);

		for (int i = 0; i < runningService.size(); i++) {
			if (runningService
					.get(i)
					.service
					.getClassName()
					.toString()
					.equals("org.galdara.cg.modules.service.CommunicationManagerService")) {
				isWork = true;
				break;
			}
		}

		return isWork;
	}

}
