package org.galdara.cg;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.view.LayoutInflater;

import java.io.File;
import java.util.Stack;

import pelrelio.demo.GPSService;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.LogonUser;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.modules.home.alarm.controller.XmppController;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.slidingmenu.SlidingController;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.mp3recorder.Mp3Recorder;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * The application: the logged-in user and the app-wide flags, shared helpers, and the login state
 * kept across screens and services.
 */
public class App extends Application {

	/** 当前登录用户的个人信息 */
	public static User logonUser;
	/** 当前登录账号（账号、密码、是否默认用户） */
	public static LogonUser currentUser;
	public static Clue currClue;
	/** 1 = connected, 3 = disconnected, 0 = not known yet. */
	public static int connected_state;
	public static float totalProgress;
	public static boolean isSendingSOS;
	/** No newer version is known until the version check finds one. */
	public static boolean isNewest = true;
	/** The silent update check runs once per process, on the first MainActivity start. */
	public static boolean autoUpdateFlag = true;
	public static boolean isShowLogin;
	public static boolean isOpenPhone;
	public static boolean LOGIN_SOUND_POOL;
	public static String currFragment;
	public static String sosRecordpath;

	private static App instance;
	private static BitmapUtils bitmapUtils;
	private static Mp3Recorder mp3Recorder;
	private static XmppController xmppController;

	/** Tags of the screens opened over MainActivity's content, read by its back key. */
	public Stack<String> stack = new Stack<String>();
	public int poiType;
	public boolean isXKey;
	public SlidingController mSlidingController;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The databases and files live under SDPATH; BaseDao only creates the last directory.
		new File(Contents.SDPATH).mkdirs();
		// Each start of the app takes a fix, as the boot receivers do.
		startService(new Intent(this, GPSService.class));
	}

	public static App getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Resources getRes() {
		return instance.getResources();
	}

	public static LayoutInflater getInflater() {
		return LayoutInflater.from(instance);
	}

	public static BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null)
			bitmapUtils = new BitmapUtils(instance);
		return bitmapUtils;
	}

	public static Mp3Recorder getMp3Recorder() {
		if (mp3Recorder == null)
			mp3Recorder = new Mp3Recorder();
		return mp3Recorder;
	}

	public static XmppController getXmppController() {
		if (xmppController == null)
			xmppController = new XmppController();
		return xmppController;
	}

	/**
	 * 恢复用户: fills in what is missing of the logged-in user, currentUser from the stored default
	 * user and logonUser from its User row. Both stay null when no user is stored.
	 */
	public void restoreUser() {
		if (currentUser == null)
			currentUser = new LogonUserDao(this).getDefaultUser();
		if (logonUser == null && currentUser != null && StringUtil.isNotBlank(currentUser.account)) {
			try {
				logonUser = new UserDao(this).findFirst(Selector.from(User.class).where("account", "=", currentUser.account));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The logged-in user. Without one the login screen opens in the given activity and null is
	 * returned, so the caller only shows its hint.
	 */
	public User getCurrentUser(Activity activity) {
		restoreUser();
		// The login screen is MainActivity's; a screen of its own only gets null.
		if (logonUser == null && activity instanceof MainActivity)
			((MainActivity) activity).toLogin();
		return logonUser;
	}

	/**
	 * Reloads currentUser from the stored default user for a new login; with none stored it is an
	 * empty LogonUser (account and password null), never null.
	 */
	public void loadLogonUser() {
		currentUser = new LogonUserDao(this).getDefaultUser();
		if (currentUser == null)
			currentUser = new LogonUser();
	}

	/**
	 * 取消注册通道: removes the XMPP account and password that the push client logs in (and
	 * reconnects) with, so no more messages arrive for this account until the next login.
	 */
	public void cancleXmpp() {
		getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE).edit()
				.remove(Constants.XMPP_USERNAME).remove(Constants.XMPP_PASSWORD).commit();
	}

	/** 检查xmpp: without an authenticated XMPP connection, the next loginXmpp makes a new one. */
	public void checkXmpp() {
		if (Constants.xmppManager == null || !Constants.xmppManager.isAuthenticated())
			Contents.serviceStatus = 1;
	}

	/**
	 * 清空App数据 at logout: the password stored for the account goes (ServiceManager.clean, which
	 * keys on Constants.Account, so this runs before that is cleared), and so does logonUser.
	 */
	public void clean() {
		if (Contents.serviceManager != null && currentUser != null)
			Contents.serviceManager.clean();
		logonUser = null;
	}

	/**
	 * 取消登录状态: the stored default user is no longer logged in on the next start (MainActivity,
	 * AutoLoginService, restoreUser find none), and the current one is dropped.
	 */
	public void cancleLogoned() {
		LogonUserDao dao = new LogonUserDao(this);
		LogonUser user = dao.getDefaultUser();
		if (user != null) {
			user.isDefaultUser = false;
			try {
				dao.update(user, "isDefaultUser");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		currentUser = null;
	}

	/** Sends the headset's media button to CommunicationManagerService's receiver (X-key alarm). */
	public void registMediaButtonEvent() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
				CommunicationManagerService.MyMediaButtonIntentReceiver.class.getName()));
	}
}
