/*
 * Final registration step. It checks that both password entries are non-empty, at least 6
 * characters long and equal, then sends the password, name and mobile (as account) on a
 * RegisterPeopleThread started here. The thread reports to handler. On status 200, handler gives
 * mobile and the password to the activity's caller under LoginFragment.REGIST_CODE and finishes
 * the activity. The previous screen sets mobile, userId and name before this fragment is shown,
 * and back returns to that screen.
 */
package org.galdara.cg.modules.regist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.LoginFragment;
import org.galdara.cg.R;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.RegisterPeopleThread;

public class SettingPassword extends Fragment implements View.OnClickListener {
	public View view;
	public TextView mobileText, submit;
	public EditText pwdText, repwdText;
	public ImageView back;
	public String mobile;
	public String userId;
	public String name;
	public String pwd, rePwd;
	public ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater
					.inflate(R.layout.setting_password_fragment, container, false);
		} else {
			// The reused view is removed from the container before it is returned, because a view
			// may have only one parent.
			container.removeView(view);
		}
		submit = (TextView) view.findViewById(R.id.okey);
		mobileText = (TextView) view.findViewById(R.id.account);
		pwdText = (EditText) (view.findViewById(R.id.password));
		repwdText = (EditText) (view.findViewById(R.id.repwd));

		back = (ImageView) view.findViewById(R.id.above_toHome);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mobile is assigned before the fragment is shown, so the account label shows the latest
		// value every time the view is created.
		mobileText.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.okey:
			pwd = pwdText.getText().toString();
			rePwd = repwdText.getText().toString();

			if (pwd != null && rePwd != null && !"".equals(pwd)
					&& !"".equals(rePwd)) {
				// Length counts characters, so "abc12" (5) is rejected even when both entries
				// match.
				if (pwd.length() >= 6 && rePwd.length() >= 6) {
					if (pwd.equals(rePwd)) {
						JSONObject joRegisterPeople = new JSONObject();
						try {
							joRegisterPeople.put("password", pwd);
							joRegisterPeople.put("name", name);
							joRegisterPeople.put("account", mobile);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (dialog == null)
							dialog = ProgressDialog.show(getActivity(), null,
									"正在注册，请稍候");
						RegisterPeopleThread registerPeopleThread = new RegisterPeopleThread(
								getActivity(), joRegisterPeople);
						registerPeopleThread.setHandler(handler);
						registerPeopleThread.start();
					} else {
						// On a mismatch both fields are cleared, so the user types both again.
						pwdText.setText("");
						repwdText.setText("");
						Toast.makeText(getActivity(), "两次密码不一致，请重新输入",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "密码不能小于6位", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.above_toHome:
			PersonalInfoFragment mPersonnalInfo = (PersonalInfoFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"PersonalInfoFragment");
			if (mPersonnalInfo == null) {
				mPersonnalInfo = new PersonalInfoFragment();
			}
			// Only mobile and userId are passed back; name is not.
			mPersonnalInfo.mobile = mobile;
			mPersonnalInfo.userId = userId;

			transaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.message_regist_parent, mPersonnalInfo,
					"PersonalInfoFragment");
			transaction.commit();
			break;
		}
	}

	private ThreadHandler handler = new ThreadHandler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			ResponseResult responseResult = (ResponseResult) bundle
					.getSerializable("responseResult");
			// Dismissed before the detached check, so the dialog closes even if the screen has
			// been left.
			dialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			if (responseResult != null) {
				JSONObject jsonObj = responseResult.getJson();
				if (jsonObj != null) {
					String status = "";
					try {
						// getString throws when status is absent, which leaves status empty and
						// leads to the failure toast. A numeric 200 is converted to the text "200"
						// and still matches.
						status = jsonObj.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if ("200".equals(status)) {
						Toast.makeText(getActivity(), "注册成功",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.putExtra("resultUserName", mobile);
						intent.putExtra("resultPassword", pwd);
						// 注册成功的返回码
						getActivity().setResult(LoginFragment.REGIST_CODE, intent);
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), "注册失败 ,账户名或手机号重复",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "注册失败 ,请检查您的网络",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A missing responseResult shows the same duplicate-account message as a non-200
				// status. Only a missing JSON body mentions the network.
				Toast.makeText(getActivity(), "注册失败 ,账户名或手机号重复",
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
