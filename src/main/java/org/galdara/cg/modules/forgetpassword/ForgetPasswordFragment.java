/*
 * First step of password recovery: the user enters an 11-digit number, confirms it in a dialog,
 * and the fragment requests an SMS code. The reply arrives in `getMessageCodeHandler`. On status
 * 200 the send time is saved under the same preference key that `ForgetPasswordCodeFragment` reads
 * for its cooldown, and the code fragment replaces this one with the number passed along. An
 * arguments bundle must be set before the view is created, because its "status" entry picks the
 * title text.
 */
package org.galdara.cg.modules.forgetpassword;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener{
	
	public View view ;
	public Button mRegistBtn ;// 获取验证码
	public EditText mPhoneText ;// 手机号码
	public String mobile ;// 手机号码
	/**
	 * Created once per instance and reused on every successful send. Only its `mobile` field is
	 * refreshed.
	 */
	public ForgetPasswordCodeFragment  messageCodeFragment = new ForgetPasswordCodeFragment() ;// 获取验证码跳转
	public ImageView back ;
	public ProgressDialog mProgress ;
	public TextView pwdText ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached and reused as in the code step. On reuse it is first removed from the
		// container.
		if (view == null) {
			view = inflater.inflate(R.layout.forget_password, null) ;
		} else {
			container.removeView(view) ;
		}
		
		mRegistBtn = (Button) view.findViewById(R.id.regist_btn) ;
		mPhoneText = (EditText) view.findViewById(R.id.phone_num) ;
		pwdText = (TextView) view.findViewById(R.id.reset_pwd_text) ;
		back = (ImageView) view.findViewById(R.id.above_toHome) ;
		
		String status = getArguments().getString("status") ;
		// A null status or "412" gives the "找回密码" title, and any other value gives "重置密码".
		if (status != null && !status.equals("412")) {
			pwdText.setText("重置密码") ;
		} else {
			pwdText.setText("找回密码") ;
		}
		
		mRegistBtn.setOnClickListener(this) ;
		back.setOnClickListener(this) ;
		
		// This is non-null when returning from the code step, which sets `mobile` before switching
		// back.
		if (mobile != null ) {
			mPhoneText.setText(mobile) ;
		}
		
		return view  ;
	}
	
	public Handler getMessageCodeHandler  = new Handler() {
		// Unlike the code step's handler, this one also shows a toast when the result or its JSON
		// is missing. A `JSONException` is only printed. The progress dialog is dismissed at the
		// end on every path.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg) ;
			Bundle bundle = msg.getData();
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			if(result == null){
				Logger.e("服务器连接失败", System.currentTimeMillis()+"");
				Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show() ;
			}else{
				JSONObject json = result.getJson();
				if (json != null) {
					try {
						String status  = json.getString("status");
						String ms = json.getString("msg");

						if("200".equals(status)){
							Toast.makeText(getActivity(), ms,Toast.LENGTH_SHORT).show();		
							SharedPreferences sp = getActivity().getSharedPreferences("client_preferences", Context.MODE_PRIVATE) ;
							SharedPreferences.Editor editor = sp.edit() ;
							// Without this write, the code step would show an enabled resend
							// button right after a code was sent.
							editor.putLong("getForgetPasswordCodeTime"+mobile, System.currentTimeMillis()) ;
							editor.commit() ;
							// Only this status goes on to the code step.
							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
							messageCodeFragment.mobile = mobile ;
							transaction.replace(R.id.message_regist_parent, messageCodeFragment, "ForgetPasswordCodeFragment");
							transaction.commit();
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
				} else {
					Toast.makeText(getActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show() ;
				}
			}
			mProgress.dismiss() ;
		};
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.above_toHome:
			// Back closes the whole activity instead of returning to an earlier fragment.
			getActivity().finish() ;
			break;
		case R.id.regist_btn:
			
			// Read again on every tap. The confirm listener uses this field when it is clicked, so
			// it sends the number checked here.
			mobile = mPhoneText.getText().toString() ;
			if (mobile != null && !"".equals(mobile)) {
				// Only the length is checked. Ten or twelve characters show a toast, and digits
				// are not verified.
				if (mobile.length() != 11) {
					Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show() ;
				} else {
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("温馨提示")
						.setMessage("我们将发送验证码短信到这个手机：+86"+mobile)
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int whichButton) {
								dialogInterface.dismiss() ;
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							// The request is sent only on confirmation. The negative button just
							// closes the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 获取验证码请求
								RequestParameter requestParameter = new RequestParameter();
								HashMap<String,Object> jo = new HashMap<String,Object>();
								jo.put("account", mobile);
								requestParameter.setMap(jo);
								requestParameter.setHandler(getMessageCodeHandler);
								requestParameter.setPath(RequestPath.getForgetPasswordMessageCode);
								RequestFactory.RequestServerGetThread(requestParameter);
								// `getMessageCodeHandler` dismisses this dialog when the reply
								// arrives.
								mProgress = ProgressDialog.show(getActivity(), null, "短信发送中...") ;
							}
						})
						.create() ;
					dialog.show() ;
				}
			} else {
				Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show() ;
			}
			break;
		}
	}
}
