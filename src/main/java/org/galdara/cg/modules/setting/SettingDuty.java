/*
 * Lets the user edit the logged-in user's job title and send it to the server. onResume fills the
 * field from App.logonUser.duty and raises the soft keyboard. The view with id del triggers send,
 * but only when a network is available. send posts the account and the field's text through
 * UpdateRegisterPeopleThread. On status 200 the handler copies the text into App.logonUser, saves
 * it with UserDao and closes the screen.
 */
package org.galdara.cg.modules.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.UpdateRegisterPeopleThread;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 设置职位
 */
@SuppressLint("NewApi")
public class SettingDuty extends BackFragmentActivity {
	private final String TAG = "SettingDuty";

	/**
	 * Created in onCreate and used only by the handler on success.
	 */
	private UserDao dao = null;

	@ViewInject(R.id.view_setting_personal_info_duty_edit)
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_personal_info_duty);
		dao = new UserDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so any unsent text in the field is replaced by the stored duty.
		editText.setText(App.logonUser.duty);
		popupSoftKey();
	}

	private void popupSoftKey() {
		// 布局中写完后，可能界面还没准备完毕
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// A new Timer is created per call; its task runs on the Timer's own thread after 100 ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 100);
	}

	@OnClick(R.id.view_setting_personal_info_back)
	public void back(View view) {
		// The keyboard is hidden with the field's window token after finish is requested.
		finish();
		// 关闭键盘
		InputMethodManager imm = (InputMethodManager) App.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	
	@OnClick(R.id.del)
	public void enter(View view) {
		// Without a connection only a toast is shown and nothing is sent.
		if (NetStatusUtil.getStatus(this)) {
			send();
		} else {
			Toast.makeText(this, "无网络", Toast.LENGTH_LONG).show();
		}

	}

	private void send() {
		// 更新职位
		JSONObject joUpdateRegisterPeople = new JSONObject();
		try {
			joUpdateRegisterPeople.put("account", App.logonUser.account);
			// The text is sent as typed, untrimmed; an empty field sends an empty duty.
			joUpdateRegisterPeople.put("duty", editText.getText().toString());
		} catch (Exception e) {
		}
		UpdateRegisterPeopleThread updateRegisterPeopleThread = new UpdateRegisterPeopleThread(
				this, joUpdateRegisterPeople);
		updateRegisterPeopleThread.setHandler(handler);
		updateRegisterPeopleThread.start();
	}

	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		@Override
		public void handleResult(ResponseResult result) {
			// Logs on every callback, including a null result.
			Log.d(TAG, "handle null ");
			if (result != null) {
				Log.d(TAG, "" + result.toString());
				// 更新成功返回的状态
				JSONObject json = result.getJson();
				if(json != null){
					int status = result.getJson().optInt("status");
					if (status == 200) {
						Toast.makeText(SettingDuty.this, "更新职位成功",
								Toast.LENGTH_LONG).show();
						// The field is read again here, so the saved duty is whatever it holds
						// when the reply arrives.
						App.logonUser.duty = editText.getText().toString();
						try {
							dao.saveOrUpdate(App.logonUser);
						} catch (DbException e) {
							e.printStackTrace();
						}
						finish();
					} else {
						Toast.makeText(SettingDuty.this, "更新职位失败 " + status,
								Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	});

}
