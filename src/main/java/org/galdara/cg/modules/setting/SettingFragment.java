/*
 * Settings screen fragment whose @OnClick handlers run an update check, open feedback, place a
 * phone call, open the about screen, show the side menu, log out, and wipe local data. An update
 * badge starts from App.isNewest and is turned visible by an "android.intent.action.new_version"
 * broadcast, with the receiver registered in onCreateView and unregistered in onDestroyView.
 * Clearing data runs dialog, then clearAllData, then GlideClearTask. The tables are emptied, SOS
 * flags are reset and the per-account media folders are deleted. The image cache is then cleared
 * off the main thread, ending in a toast.
 */
package org.galdara.cg.modules.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.LoginFragment;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.dao.SOSInfoDao;
import org.galdara.cg.db.dao.SessionDao;
import org.galdara.cg.db.dao.ShakeHistoryDao;
import org.galdara.cg.db.dao.SharePreferencesDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.db.entity.Session;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.db.entity.ShakeHistory;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.thread.GetNewAppVersionThread;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.sqlite.ClueDBManager;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.ScreenManager;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class SettingFragment extends BaseFragment {
	/**
	 * Badge view looked up from the inflated layout; only onCreateView and UpdateReminder change
	 * its visibility.
	 */
	private TextView updateTv;
	/**
	 * Kept as a field so onDestroyView unregisters the exact instance that initBroadcastReceiver
	 * registered.
	 */
	private UpdateReminder receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = init(inflater, R.layout.view_setting);
		updateTv = (TextView) view.findViewById(R.id.unread_count);
		initBroadcastReceiver();
		// Sets the starting state only; after this the receiver can show the badge but nothing
		// here hides it again.
		if (App.isNewest) {
			updateTv.setVisibility(View.GONE);
		} else {
			updateTv.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * A new receiver is registered on every view creation, which stays balanced because
	 * onDestroyView unregisters it once per view.
	 */
	private void initBroadcastReceiver() {
		receiver = new UpdateReminder();
		IntentFilter filter = new IntentFilter("android.intent.action.new_version");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@OnClick(R.id.view_setting_menu_item_update)
	public void onClickUpdate(View v) {
		// Starts the version check on its own thread, so the click handler returns at once.
		GetNewAppVersionThread getNewAppVersionThread = new GetNewAppVersionThread(
				getActivity(), true);
		getNewAppVersionThread.start();
	}

	@OnClick(R.id.view_setting_menu_item_feedback)
	public void onClickFeedback(View v) {
		Intent intent = new Intent(getActivity(), FeedBackActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.view_setting_menu_item_contact)
	public void onClickContactUs(View v) {
		// ACTION_CALL places the call directly instead of opening the dialer with the number
		// filled in.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}

	@OnClick(R.id.view_setting_menu_item_shouji110)
	public void onClickAboutShouji110(View v) {
		AboutShouji110 aboutShouji110 = new AboutShouji110();
		// Both back fields point at this fragment's backListener, so either back path in the child
		// lands on this SettingFragment.
		aboutShouji110.backListener = backListener;
		aboutShouji110.backListener_NoAnimation = backListener;
		replaceFragment(this, aboutShouji110, "AboutShouji110");
		// The tag is pushed on the app-wide stack after the replace; screens such as UserHelp
		// remove their own tag when going back.
		App.getInstance().stack.push("AboutShouji110");
	}

	@OnClick(R.id.view_setting_title_home)
	public void onClickToHome(View v) {
		((BaseSlidingFragmentActivity) getActivity()).showMenu();
	}

	/**
	 * Steps run in order: log out and stop the XMPP manager, clear app data and logon preferences,
	 * stop the service, pop all activities, reset login state, then switch MainActivity to the
	 * login fragment.
	 */
	@OnClick(R.id.view_setting_exit)
	public void onClickExit(View v) {
		// 注销 预先的退出 先停XMPP 再停service
		if (Contents.serviceManager != null) {
			App.logonUser = null;
			if (Contents.serviceManager != null) {
				Contents.serviceManager.logout();
				Contents.serviceManager.stopService();
			}
		}
		// 清空App数据
		App.getInstance().clean();
		SharedPreferences logonData = getActivity().getSharedPreferences(
				"logon", Context.MODE_APPEND);
		// The boolean key is the current account string, so this must run before Constants.Account
		// is set to null further down.
		logonData.edit().putBoolean(Constants.Account, false)
				.putString("current_logon_account", null).commit();
		// 停Service
		Intent communication = new Intent(getActivity(),
				CommunicationManagerService.class);
		communication.putExtra("isLogout", true);
		// Marked both in the intent extra and the static flag before stopService, so the flag is
		// already true while the service stops.
		CommunicationManagerService.isLogout = true;
		getActivity().stopService(communication);
		// 关闭多有Activity
		ScreenManager screenManager = ScreenManager.getScreenManager();
		screenManager.popAllActivities();
		App.getInstance().cancleXmpp();
		App.getInstance().cancleLogoned();
		App.logonUser = null;
		Constants.Account = null;
		// The cast requires this fragment to be hosted by MainActivity.
		MainActivity activity = (MainActivity) getActivity();
		activity.toggleFinish();
		startFragment(new LoginFragment(), "LoginActivity");
		activity.index = 8;
		App.getInstance().stack.add("LoginActivity");
	}

	@OnClick(R.id.view_setting_clear_data)
	public void clearData(View v) {
		clearAllDataDial();
	}

	/**
	 * Only the positive button runs clearAllData; the negative button just dismisses, so nothing
	 * is deleted without confirmation.
	 */
	private void clearAllDataDial() {
		AlertDialog mReloadDataDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.info).setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.clear_all_data)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clearAllData();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();// 创建Button对话框
		mReloadDataDialog.show();
	}

	/**
	 * The user list is read before any table is cleared, and user rows are kept; only those with
	 * isSOSHelp equal to 1 are reset to 0 and saved. A DbException from any clear skips every
	 * later step, including the folder deletes and the cache task, and is only printed.
	 */
	private void clearAllData() {
		ClueDao clueDao = new ClueDao(getActivity());
		SessionDao sessionDao = new SessionDao(getActivity());
		new SharePreferencesDao();
		SOSInfoDao sosInfoDao = new SOSInfoDao(getActivity());
		UserDao userDao = new UserDao(getActivity());
		ShakeHistoryDao historyDao = new ShakeHistoryDao(getActivity());
		ClueAttachmentDao clueAttachmentDao = new ClueAttachmentDao(getActivity());
		ClueDBManager mDbManager = new ClueDBManager(getActivity());
		List<User> allUserNoRecommend = userDao.getAllUserNoRecommend();
		try {
			List<User> members = allUserNoRecommend;
			historyDao.clearTable(ShakeHistory.class);
			clueAttachmentDao.clearTable(ClueAttachment.class);
			mDbManager.clearCache();
			clueDao.clearTable(Clue.class);
			clueDao.clearTable(ClueAttachment.class);
			sessionDao.clearTable(SessionInfo.class);
			sessionDao.clearTable(Session.class);
			sosInfoDao.clearTable(SOSInfo.class);
			if (members != null) {
				if (members.size() > 0) {
					for (User user : members) {
						if (user.isSOSHelp == 1) {
							user.isSOSHelp = 0;
							userDao.saveOrUpdate(user);
						}
					}
				}
			}
			// Paths are built from Contents.SDPATH plus the current account, so this must run
			// while Constants.Account is still set.
			File file = new File(Contents.SDPATH + Constants.Account + "/img/");
			delete(file);
			File file1 = new File(Contents.SDPATH + Constants.Account + "/record/");
			delete(file1);
			File file2 = new File(Contents.SDPATH + Constants.Account + "/audio");
			delete(file2);
			File file3 = new File(
					Contents.SDPATH + Constants.Account + "/img/");
			file3.delete();
			// Glide's disk cache clear has to run off the main thread, hence the AsyncTask; the
			// string argument is not read.
			new GlideClearTask().execute("");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears Glide's disk and memory caches in doInBackground, printing any exception, then shows
	 * the completion toast on the UI thread.
	 */
	class GlideClearTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				Glide.get(getActivity()).clearDiskCache();
				Glide.get(getActivity()).clearMemory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// getActivity returns null once the fragment is detached, in which case the toast is
			// skipped.
			Context context = getActivity();
			if (context != null) {
				Toast.makeText(context, "数据清理完成", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 删除文件夹的内容，最后删除文件夹
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			} else {
				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);
				}
				file.delete();
			}
		}

	}

	/**
	 * Handed to child screens; either method puts this SettingFragment back in place of the
	 * returning fragment on the given manager under the tag "AboutUs", with or without the
	 * transition animation.
	 */
	public BackListener backListener = new BackListener() {
		public void back(Fragment fragment, FragmentManager manager) {
			replaceFragment(fragment, SettingFragment.this, "AboutUs", manager);
		}

		public void backNoAnimation(Fragment fragment, FragmentManager manager) {
			replaceFragmentNoAnimation(fragment, SettingFragment.this, "AboutUs",
					manager);
		}
	};

	class UpdateReminder extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the filter's action check; a matching broadcast can only make the badge
			// visible.
			if (intent.getAction().equals("android.intent.action.new_version")) {
				updateTv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters before super so the activity still holds the receiver registered in
		// onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
