/*
 * Change-password screen that focuses the old-password field and opens the keyboard on each
 * resume. On OK it compares the two new entries, hides the keyboard, checks the network and sends
 * a JSON request through ChangePasswordThread. That request carries the account, an MD5 of the old
 * password and the new password as typed. The shared handler reads the reply. Status 200 blanks
 * and saves the stored password, clears app data and logon preferences, and removes this fragment.
 * Any other status shows the old-password error.
 */
package org.galdara.cg.modules.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.ChangePasswordThread;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

@SuppressLint("NewApi")
public class SettingPassword extends BaseFragment {
	private final String TAG = "SettingPassword";

	@ViewInject(R.id.view_setting_personal_info_password_edit_old)
	private EditText editTextOld;

	@ViewInject(R.id.view_setting_personal_info_password_edit_new)
	private EditText editTextNew;

	@ViewInject(R.id.view_setting_personal_info_password_edit_new2)
	private EditText editTextNew2;

	/**
	 * Holds the new password between setPassword and send.
	 */
	private String pwd = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = init(inflater, R.layout.view_setting_personal_info_password);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		popupSoftKey();
	}

	/**
	 * Focus is requested first because showSoftInput acts on the focused view; the keyboard call
	 * then runs from a Timer after 100 ms.
	 */
	private void popupSoftKey() {
		editTextOld.setFocusable(true);
		editTextOld.setFocusableInTouchMode(true);
		editTextOld.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editTextOld.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editTextOld, 0);
			}
		}, 100);
	}

	@OnClick(2131493437)
	public void back(View view) {
		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the old field's window token before the screen finishes.
		imm.hideSoftInputFromWindow(editTextOld.getWindowToken(), 0);
		finish();
	}

	@OnClick(R.id.view_setting_personal_info_password_button_ok)
	public void setPassword(View view) {
		pwd = editTextNew.getText().toString();
		// Only the two new entries are compared, so two empty fields pass; "abc" against "abd"
		// shows the mismatch toast and sends nothing.
		if (!pwd.equals(editTextNew2.getText().toString())) {
			Toast.makeText(getActivity(), "两次密码不一样，请重新输入", Toast.LENGTH_LONG)
					.show();
		} else {
			InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextOld.getWindowToken(), 0);
			// No request is made without a network connection.
			if (NetStatusUtil.getStatus(getActivity())) {
				send();
			} else {
				Toast.makeText(getActivity(), "无网络", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void send() {
		JSONObject joChanagePassword = new JSONObject();
		try {
			joChanagePassword.put("account", App.logonUser.account);
			// Only the old password is hashed; pwd goes out unchanged. An exception from any put
			// is swallowed and the thread still starts with whatever was added.
			joChanagePassword.put("password",
					MD5.md5(editTextOld.getText().toString()));
			joChanagePassword.put("newPassword", pwd);

		} catch (Exception e) {

		}
		// the request carries passwords, so only the account is logged
		Log.d(TAG, "change password request: " + joChanagePassword.optString("account"));
		ChangePasswordThread changePasswordThread = new ChangePasswordThread(
				getActivity(), joChanagePassword);
		changePasswordThread.setHandler(handler);
		changePasswordThread.start();
	}

	/**
	 * A null result or missing JSON produces no message at all; optInt returns 0 when "status" is
	 * absent, which falls into the old-password branch.
	 */
	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		public void handleResult(ResponseResult result) {
			if (result != null) {
				JSONObject json = result.getJson();
				if (json != null) {
					Log.d(TAG, result.getJson().toString());
					if (result.getJson().optInt("status") == 200) {
						Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_LONG)
								.show();
						// The blanked password is written back through LogonUserDao before the
						// same app-data and logon-preference reset used on logout.
						App.currentUser.password = "";
						LogonUserDao dao = new LogonUserDao(getActivity());
						try {
							dao.update(App.currentUser);
						} catch (DbException e) {
							e.printStackTrace();
						}
						App.getInstance().clean();
						SharedPreferences logonData = getActivity()
								.getSharedPreferences("logon",
										Context.MODE_APPEND);
						logonData.edit().putBoolean(Constants.Account, false)
								.putString("current_logon_account", null)
								.commit();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						// Removes this fragment through the manager it is attached to once the
						// password change succeeds.
						ft.remove(SettingPassword.this);
						ft.commit();
					} else {
						Toast.makeText(getActivity(), "旧密码不正确", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	});
}
