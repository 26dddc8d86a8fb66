/*
 * Second step of password recovery: it shows the phone number, lets the user ask for an SMS code
 * again, and checks a six-digit code with the server. The caller must set `mobile` before the view
 * is created. Each request is built from a `RequestParameter` (a map, a path and a handler). The
 * reply comes back to `getMessageCodeHandler` or `matchHandler` as a `ResponseResult` stored under
 * "responseResult", and the handler then dismisses the progress dialog shown when the request was
 * sent. A 60-second resend cooldown is kept in shared preferences under a key built from the
 * mobile number, so it carries over from `ForgetPasswordFragment`. A matched code moves on to
 * `ForgetPasswordSettingPassword` with the number and the user id.
 */
package org.galdara.cg.modules.forgetpassword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

public class ForgetPasswordCodeFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Kept across `onCreateView` calls, so the layout and any typed code survive when the fragment
	 * is shown again.
	 */
	public View view ;
	public TextView textPhone ;// 手机号码
	/**
	 * Set by the calling fragment. It is shown with a +86 prefix, sent as the request account and
	 * appended to the cooldown preference key.
	 */
	public String mobile ;
	public EditText messageCode ;// 验证码
	public TextView noneMessage ;
	public Button submit ;// 提交按钮
	public ImageView back ;
	public ProgressDialog mProgress ;
	public String userId ;// 用户id
	/**
	 * Created once per instance, so each successful match replaces the container with this same
	 * object and only refreshes its fields.
	 */
	public ForgetPasswordSettingPassword  mFragment = new ForgetPasswordSettingPassword() ;// 提交按钮跳转
	public TextView getCodeBtn ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.message_code_fragment, null) ;
		} else {
			// A reused view must leave the container before it is returned again, because a view
			// can have only one parent.
			container.removeView(view) ;
		}
		
		textPhone = (TextView) view.findViewById(R.id.phone_text) ;
		messageCode = (EditText) view.findViewById(R.id.message_code) ;
		noneMessage = (TextView) view.findViewById(R.id.none_message_code) ;
		submit = (Button) view.findViewById(R.id.submit_btn) ;
		back = (ImageView) view.findViewById(R.id.above_toHome) ;
		getCodeBtn = (TextView) view.findViewById(R.id.getCode) ;
		
		back.setOnClickListener(this) ;
		submit.setOnClickListener(this) ;
		noneMessage.setOnClickListener(this) ;
		getCodeBtn.setOnClickListener(this) ;
		
		return view  ;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		textPhone.setText("+86 " + mobile) ;
		
		SharedPreferences sp = getActivity().getSharedPreferences("client_preferences", Context.MODE_PRIVATE) ;
		// `ForgetPasswordFragment` writes this key on its first send. A value of 0 means no send
		// time is recorded, so no cooldown starts.
		long preTime = sp.getLong("getForgetPasswordCodeTime"+mobile, 0) ;
		if (preTime > 0) {
			long time = System.currentTimeMillis() - preTime ;
			// The timer gets only the time left. For example, a send 25000 ms ago gives a 35000 ms
			// timer, so the button stays disabled for about 35 more seconds.
			if (time < 60*1000) {
				getCodeBtn.setEnabled(false) ;
				MyCountDownTimer timer = new MyCountDownTimer(60*1000-time, 1000) ;
				timer.start() ;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.above_toHome:// 返回按钮
			// The fragment is reused by tag if one exists. A new one gets the activity's "status"
			// extra as an argument, because `ForgetPasswordFragment` reads its arguments in
			// `onCreateView`.
			ForgetPasswordFragment forgetPassword = (ForgetPasswordFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ForgetPasswordFragment") ;
			if (forgetPassword == null) {
				forgetPassword = new ForgetPasswordFragment() ;
				Bundle args = new Bundle() ;
				args.putString("status", getActivity().getIntent().getStringExtra("status")) ;
				forgetPassword.setArguments(args) ;
			}
			// Passing the number back pre-fills the phone field in the first step.
			forgetPassword.mobile = mobile ;
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.message_regist_parent, forgetPassword, "ForgetPasswordFragment");
			transaction.commit();
			break;
		// Resend uses the same path and "account" key as the first step, so a 200 reply restarts
		// the countdown here.
		case R.id.getCode:
			RequestParameter requestParameter = new RequestParameter();
			HashMap<String,Object> jo = new HashMap<String,Object>();
			jo.put("account", mobile);
			requestParameter.setMap(jo);
			requestParameter.setHandler(getMessageCodeHandler);
			requestParameter.setPath(RequestPath.getForgetPasswordMessageCode);
			RequestFactory.RequestServerGetThread(requestParameter);
			mProgress = ProgressDialog.show(getActivity(), null, "短信发送中...") ;
			break;
		// This button uses a different path and sends the number under "mobile" instead of
		// "account". The reply goes to the same handler, so toasts and cooldown behave the same
		// way.
		case R.id.none_message_code:
			RequestParameter requestParameter1 = new RequestParameter();
			jo = new HashMap<String,Object>();
			jo.put("mobile", mobile);
			requestParameter1.setMap(jo);
			requestParameter1.setHandler(getMessageCodeHandler);
			requestParameter1.setPath(RequestPath.getMessageCode);
			RequestFactory.RequestServerGetThread(requestParameter1);
			mProgress = ProgressDialog.show(getActivity(), null, "短信发送中...") ;
			break ;
		case R.id.submit_btn :
			// Only the length is checked. An empty field and any length other than 6 each show a
			// toast, and no request is sent.
			String code = messageCode.getText().toString() ;
			if (code == null || code.equals("") ) {
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show() ;
			} else if (code.length() != 6) {
				Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show() ;
			} else {
				RequestParameter requestParameter2 = new RequestParameter();
				jo = new HashMap<String,Object>();
				jo.put("code", code);
				jo.put("account", mobile);
				requestParameter2.setMap(jo);
				requestParameter2.setHandler(matchHandler);
				requestParameter2.setPath(RequestPath.matchForgetPasswordMessageCode);
				RequestFactory.RequestServerGetThread(requestParameter2);
				// `matchHandler` dismisses this dialog when the reply arrives.
				mProgress = ProgressDialog.show(getActivity(), null, "发送中...") ;
			}
			break ;
		}
	}
	
	public Handler getMessageCodeHandler  = new Handler() {
		// A null result only logs. If "status" or "msg" is missing, the `JSONException` is printed
		// and no toast appears. Status 200 starts a fresh countdown and stores the send time. The
		// other listed statuses show the server message, and any unlisted status shows nothing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg) ;
			Bundle bundle = msg.getData();
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if(result == null){
				Logger.e("服务器连接失败", System.currentTimeMillis()+"");
			}else{
				Logger.e("服务器连接成功", System.currentTimeMillis()+"");
				JSONObject json = result.getJson();
				if (json != null) {
					try {
						String status  = json.getString("status");
						String ms = json.getString("msg");

						if("200".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
							MyCountDownTimer timer = new MyCountDownTimer(60*1000, 1000) ;
							timer.start() ;
							SharedPreferences sp = getActivity().getSharedPreferences("client_preferences", Context.MODE_PRIVATE) ;
							SharedPreferences.Editor editor = sp.edit() ;
							// The stored send time lets `onViewCreated` resume the cooldown when
							// this step is opened again.
							editor.putLong("getForgetPasswordCodeTime"+mobile, System.currentTimeMillis()) ;
							editor.commit() ;
						}
						if("404".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
						if("406".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
						if("412".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
						if("503".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}else {
					Logger.e("服务器连接失败", System.currentTimeMillis()+"");
				}
			}
			mProgress.dismiss() ;
		};
	};
	
	/**
	 * 输入验证码Handler
	 */
	public Handler matchHandler  = new Handler() {
		// Status 200 advances to the password-setting step. Each other listed status shows the
		// server message, and the fragment stays on this screen.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg) ;
			Bundle bundle = msg.getData();
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if(result == null){
				Logger.e("服务器连接失败", System.currentTimeMillis()+"");
			}else{
				Logger.e("服务器连接成功", System.currentTimeMillis()+"");
				JSONObject json = result.getJson();
				if (json != null) {
					try {
						String status  = json.getString("status");
						String ms = json.getString("msg");
                          
						if("200".equals(status)){
							// For a 200 reply, the "msg" field holds the user id rather than a
							// message to display.
							userId = ms ;
							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
							mFragment.mobile = mobile ;
							mFragment.userId = userId ;
							transaction.replace(R.id.message_regist_parent, mFragment, "ForgetPasswordSettingPassword");
							transaction.commit();
						}
						if("404".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
						if("412".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
						if("503".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
						if("406".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}else {
					Logger.e("服务器连接失败", System.currentTimeMillis()+"");
				}
			}
			mProgress.dismiss() ;
		};
	};
	
	/**
	 * It is an inner class, so it updates the fragment's `getCodeBtn` directly. `onFinish`
	 * re-enables the button and restores its label.
	 */
	public class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			getCodeBtn.setEnabled(true) ;
			getCodeBtn.setText("获取验证码") ;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setEnabled(false) ;
			// Whole seconds left, rounded down. For example, 34500 ms shows "34 秒".
			getCodeBtn.setText((millisUntilFinished / 1000)+" 秒") ;
		}
		
		
	}
}
