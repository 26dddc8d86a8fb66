/*
 * Collects a name, an 11-character phone number and a password typed twice, then checks them in
 * that order and stops at the first problem. Valid input goes as JSON to a background
 * RegisterPeopleThread. The reply comes back through handler, which closes the progress dialog. On
 * success, the handler returns the phone number and password to the calling activity as its result
 * and finishes.
 */
package org.galdara.cg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.RegisterPeopleThread;
import org.galdara.cg.ui.base.BaseActivity;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class Regist extends BaseActivity {

	@ViewInject(R.id.view_regist_name)
	private EditText editTextName;
	@ViewInject(R.id.view_regist_number)
	private EditText editTextNumber;
	@ViewInject(R.id.view_regist_pwd)
	private EditText editTextPwd;
	@ViewInject(R.id.view_regist_pwd_enter)
	private EditText editTextPwdEnter;
	private ProgressDialog dialog;

	private Context context;
	private final String TAG = "Regist";
	private String pwd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_regist);

		ViewUtils.inject(this);
		context = this;
	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.regist)
	public void regist(View v) {
		if (editTextName.getText().toString().length() <= 0) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_LONG).show();
		} else if (editTextNumber.getText().toString().length() != 11) {
			Toast.makeText(this, "请正确填写手机号码", Toast.LENGTH_LONG).show();
		} else if (editTextPwd.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (editTextPwdEnter.getText().toString().length() <= 0) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
		} else {
			pwd = editTextPwd.getText().toString();
			// Compared only after both password fields are known to be non-empty.
			if (!pwd.equals(editTextPwdEnter.getText().toString())) {
				Toast.makeText(this, "两次密码不一样，请重新输入", Toast.LENGTH_LONG).show();
			} else {
				// The JSON keys are password, name and account, with the phone number sent as the
				// account.
				JSONObject joRegisterPeople = new JSONObject();
				try {
					joRegisterPeople.put("password", pwd);
					joRegisterPeople.put("name", editTextName.getText()
							.toString());
					joRegisterPeople.put("account", editTextNumber.getText()
							.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// One dialog is created lazily and reused across attempts; it always exists before
				// the thread starts, so the handler can dismiss it.
				if (dialog == null) {
					dialog = new ProgressDialog(this);
					dialog.setMessage("正在注册，请稍候");
				}
				dialog.show();
				RegisterPeopleThread registerPeopleThread = new RegisterPeopleThread(
						Regist.this, joRegisterPeople);
				registerPeopleThread.setHandler(handler);

				registerPeopleThread.start();
			}
		}
	}

	private ThreadHandler handler = new ThreadHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			ResponseResult result = (ResponseResult) data
					.getSerializable("responseResult");
			// 取消进度对话框
			dialog.dismiss();
			if (result != null) {
				
				JSONObject json = result.getJson();
				if (json != null) {
					// optInt gives 0 when msg is missing or not a number, so only an explicit 1
					// counts as success.
					int status = result.getJson().optInt("msg");
					if (status == 1) {
						Log.d(TAG, json.toString());
						Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						// Hands the phone number back as the user name, together with the
						// password, under resultUserName and resultPassword.
						intent.putExtra("resultUserName",
								editTextNumber.getText().toString());
						intent.putExtra("resultPassword",
								editTextPwd.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(context, "注册失败 ,账户名或手机号重复", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// A reply with no JSON is reported as a network problem, while a missing
					// result falls through to the duplicate-account message below.
					Toast.makeText(context, "注册失败 ,请检查您的网络",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(context, "注册失败 ,账户名或手机号重复", Toast.LENGTH_LONG)
						.show();
			}

		}
	};

}
