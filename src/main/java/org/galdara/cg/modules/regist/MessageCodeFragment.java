/*
 * A fragment where the user enters the SMS code sent to `mobile`; the previous screen assigns
 * `mobile` before this one is shown. The back, resend and submit controls send requests through
 * `RequestFactory`. The two Handlers below take the `ResponseResult` out of each reply's Bundle
 * and act on its JSON `status` and `msg`. A 60-second `MyCountDownTimer` keeps the resend control
 * disabled. The request time is kept in shared preferences per number, so a recreated view resumes
 * the remaining wait. A verified code replaces this screen with `PersonalInfoFragment`, carrying
 * the number and the user id the server returned.
 */
package org.galdara.cg.modules.regist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.Logger;

public class MessageCodeFragment extends Fragment implements View.OnClickListener {
	public EditText messageCode;
	public TextView textPhone, noneMessage, getCodeBtn;
	public ImageView back;
	public Button submit;
	public View view;
	/**
	 * Set from outside before display; used as the request parameter and as the suffix of the
	 * preference key `getCodeTime_<mobile>`.
	 */
	public String mobile;
	public String userId;
	/**
	 * Created once per instance and reused each time verification succeeds.
	 */
	public PersonalInfoFragment mFragment = new PersonalInfoFragment();
	/**
	 * Each request assigns the dialog here, and the handlers dismiss whichever dialog was assigned
	 * last.
	 */
	public ProgressDialog mProgress;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated layout is kept across calls; on reuse it is first detached from the
		// container, since a View can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.message_code_fragment, null);
		} else {
			container.removeView(view);
		}
		textPhone = (TextView) view.findViewById(R.id.phone_text);
		messageCode = (EditText) view.findViewById(R.id.message_code);
		noneMessage = (TextView) view.findViewById(R.id.none_message_code);
		submit = (Button) view.findViewById(R.id.submit_btn);
		back = (ImageView) view.findViewById(R.id.above_toHome);
		getCodeBtn = (TextView)view.findViewById(R.id.getCode);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		noneMessage.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		textPhone.setText("+86 " + this.mobile);
		SharedPreferences sp = getActivity().getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		// A stored time of 0 means no code has been requested for this number.
		long preTime = sp.getLong("getCodeTime_" + mobile, 0);
		if (preTime > 0) {
			//上次获取验证码中。。。
			long time = System.currentTimeMillis() - preTime;
			// Example: a request made 25 s ago gives time=25000, so the button stays disabled and
			// the timer runs for the remaining 35000 ms.
			if(time < 60000L){
				getCodeBtn.setEnabled(false);
				MyCountDownTimer timer = new MyCountDownTimer(60000L - time, 1000L);
				timer.start();
			}
		}
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.above_toHome:
				// Reuses the registration screen if the manager still holds it under its tag, and
				// hands back the number so that screen can prefill it.
				MessageRegistFragment messageRegist = (MessageRegistFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("MessageRegistFragment");
				if(messageRegist == null){
					messageRegist = new MessageRegistFragment();
				}
				messageRegist.mobile = this.mobile;
				FragmentTransaction transaction = MessageCodeFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.message_regist_parent, messageRegist, "MessageRegistFragment");
				transaction.commit();
				break;
			// This case and `none_message_code` send the same code request with the same handler.
			case R.id.getCode:
				RequestParameter requestParameter = new RequestParameter();
				HashMap<String, Object> jo = new HashMap<String, Object>();
				jo.put("mobile", mobile);
				requestParameter.setMap(jo);
				requestParameter.setHandler(getMessageCodeHandler);
				requestParameter.setPath(RequestPath.getMessageCode);
				RequestFactory.RequestServerGetThread(requestParameter);
				// The dialog stays up until `getMessageCodeHandler` dismisses it.
				mProgress = ProgressDialog.show(MessageCodeFragment.this.getActivity(), null, "短信发送中...");
				break;
			case R.id.none_message_code:
				RequestParameter requestParameter1 = new RequestParameter();
				HashMap<String, Object> jo1 = new HashMap<String, Object>();
				jo1.put("mobile", mobile);
				requestParameter1.setMap(jo1);
				requestParameter1.setHandler(getMessageCodeHandler);
				requestParameter1.setPath(RequestPath.getMessageCode);
				RequestFactory.RequestServerGetThread(requestParameter1);
				mProgress = ProgressDialog.show(MessageCodeFragment.this.getActivity(), null, "短信发送中...");
				break;
			case R.id.submit_btn:
				String code = messageCode.getText().toString();
				if (code == null || code.equals("")) {
					Toast.makeText(MessageCodeFragment.this.getActivity(),
							"请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (code.length() != 6) {
					Toast.makeText(MessageCodeFragment.this.getActivity(),
							"请输入正确的验证码", Toast.LENGTH_SHORT).show();
				} else {
					// 调用验证接口
					RequestParameter requestParameter2 = new RequestParameter();
					HashMap<String, Object> jo2 = new HashMap<String, Object>();
					jo2.put("code",code);
					jo2.put("mobile",mobile);
					requestParameter2.setMap(jo2);
					requestParameter2.setHandler(matchHandler);
					requestParameter2.setPath(RequestPath.matchMessageCode);
					RequestFactory.RequestServerGetThread(requestParameter2);
					mProgress = ProgressDialog.show(MessageCodeFragment.this.getActivity(), null, "发送中...");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取验证码handler
	 */
	public Handler getMessageCodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// A null result is logged as a failed connection; no toast is shown in that case.
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if (result == null) {
				Logger.e("服务器连接失败", System.currentTimeMillis() + "");
			} else {
				Logger.e("服务器连接成功", System.currentTimeMillis() + "");
				JSONObject json = result.getJson();
				if (json != null) {
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						// The status checks are independent. Only 200 starts the countdown and
						// records the time, and 503, 406 and 412 just show the server's message.
						// Any other status shows nothing.
						if("200".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
							MyCountDownTimer timer = new MyCountDownTimer(60000L, 1000L);
							timer.start();
							SharedPreferences.Editor editor = MessageCodeFragment.this.getActivity().getSharedPreferences(
									"client_preferences", Context.MODE_PRIVATE).edit();
							// Recording the time lets `onViewCreated` resume the countdown if the
							// view is created again within 60 s.
							editor.putLong("getCodeTime_" + mobile,
									System.currentTimeMillis());
							editor.commit();
						}
						if("503".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
						if("406".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
						if("412".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.e("服务器连接失败", System.currentTimeMillis() + "");
				}
			}
			// Runs on every path, including a null result or missing JSON.
			mProgress.dismiss();
		}
	};

	/**
	 * 验证码匹配
	 */
	public Handler matchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if (result == null) {
				Logger.e("服务器连接失败", System.currentTimeMillis() + "");
			} else {
				Logger.e("服务器连接成功", System.currentTimeMillis() + "");
				JSONObject json = result.getJson();
				if (json != null) {
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						if ("200".equals(status)) {
							// On success the server's `msg` field carries the user id, which is
							// passed to the next screen.
							userId = _msg;
							FragmentTransaction transaction = MessageCodeFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
							mFragment.mobile = mobile;
							mFragment.userId = userId;
							// 个人资料填写
							transaction.replace(R.id.message_regist_parent, mFragment,"MessageCodeFragment");
							transaction.commit();
						}
						if("404".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
						if("412".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
						if("503".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
						if("406".equals(status)){
							Toast.makeText(MessageCodeFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.e("服务器连接失败", System.currentTimeMillis() + "");
				}
			}
			// Runs on every path, so the dialog closes whether or not verification succeeded.
			mProgress.dismiss();
		}
	};

	/**
	 * 倒计时
	 */
	public class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button and restores its label once the wait is over.
			getCodeBtn.setEnabled(true);
			getCodeBtn.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setEnabled(false);
			// Integer division shows whole seconds: 35000 ms gives "35 秒", and 34999 ms gives "34
			// 秒".
			getCodeBtn.setText((millisUntilFinished / 1000) + " 秒");
		}
	}
}
