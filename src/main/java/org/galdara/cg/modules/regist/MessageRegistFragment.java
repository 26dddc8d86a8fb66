/*
 * A fragment where the user types a phone number and requests an SMS code. An 11-character number
 * is confirmed in a dialog before the request is sent. A 200 reply stores the request time under
 * the same preference key the code screen reads, then replaces this screen with
 * `MessageCodeFragment`. Any other status opens `ForgetPassword` with that status. The protocol
 * label becomes a link to a bundled HTML page.
 */
package org.galdara.cg.modules.regist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import org.galdara.cg.ForgetPassword;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.Logger;

public class MessageRegistFragment extends Fragment implements View.OnClickListener {
	public Button mRegistBtn;
	public EditText mPhoneText;
	public TextView mProtocl;
	public ImageView back;
	public View view;
	public String mobile;
	/**
	 * One code screen per instance, reused on every successful request.
	 */
	public MessageCodeFragment messageCodeFragment = new MessageCodeFragment();
	public ProgressDialog mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is kept between calls and detached from the container on reuse, as in the
		// code screen.
		if (view == null) {
			view = inflater.inflate(R.layout.message_regist, null);
		} else {
			container.removeView(view);
		}
		mRegistBtn = (Button) view.findViewById(R.id.regist_btn);
		mPhoneText = (EditText) view.findViewById(R.id.phone_num);
		mProtocl = (TextView) view.findViewById(R.id.protocl_link);
		back = (ImageView) view.findViewById(R.id.above_toHome);

		String str = getResources().getString(R.string.protocl_name);
		SpannableString spStr = new SpannableString(str);
		NoLineClickSpan clickSpan = new NoLineClickSpan(str);
		// The span covers the whole protocol string, and `append` keeps any text already in the
		// view before it.
		spStr.setSpan(clickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mProtocl.append(spStr);
		// Without `LinkMovementMethod` the `ClickableSpan` would not receive taps.
		mProtocl.setMovementMethod(LinkMovementMethod.getInstance());

		mRegistBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		// Set when the code screen navigates back, so the number is prefilled.
		if (mobile != null) {
			mPhoneText.setText(mobile);
		}
		return view;
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.above_toHome:
				MessageRegistFragment.this.getActivity().finish();
				break;
			case R.id.regist_btn:
				// The field value replaces `mobile` before validation, so an invalid entry also
				// overwrites it.
				mobile = mPhoneText.getText().toString();
				if (mobile == null || "".equals(mobile)) {
					Toast.makeText(this.getActivity(), "请输入手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (mobile.length() != 11) {
					Toast.makeText(this.getActivity(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(MessageRegistFragment.this.getActivity())
							.setTitle("温馨提示")
							.setMessage("我们将发送验证码短信到这个手机：+86"+mobile)
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 获取验证码
									RequestParameter requestParameter = new RequestParameter();
									HashMap<String, Object> jo = new HashMap<String, Object>();
									jo.put("mobile",mobile);
									requestParameter.setMap(jo);
									requestParameter.setHandler(getMessageCodeHandler);
									requestParameter.setPath(RequestPath.getMessageCode);
									RequestFactory.RequestServerGetThread(requestParameter);
									mProgress = ProgressDialog.show(MessageRegistFragment.this.getActivity(), null, "短信发送中...");
								}
							})
							.create();
					dialog.show();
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
			ResponseResult result = (ResponseResult) bundle.getSerializable("responseResult");
			// Unlike the code screen, a failed connection here is also shown to the user.
			if (result == null) {
				Logger.e("服务器连接失败", System.currentTimeMillis() + "");
				Toast.makeText(MessageRegistFragment.this.getActivity(), "服务器连接失败",
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json = result.getJson();
				if (json != null) {
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						if("200".equals(status)){
							Toast.makeText(MessageRegistFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor editor = MessageRegistFragment.this.getActivity().getSharedPreferences(
									"client_preferences", Context.MODE_PRIVATE).edit();
							// Uses the same key format as `MessageCodeFragment.onViewCreated`, so
							// that screen opens with its 60-second countdown already running.
							editor.putLong("getCodeTime_" + mobile,
									System.currentTimeMillis());
							editor.commit();
							FragmentTransaction transaction = MessageRegistFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
							messageCodeFragment.mobile = mobile;
							transaction.replace(R.id.message_regist_parent, messageCodeFragment,"MessageCodeFragment");
							transaction.commit();
						} else {
							Toast.makeText(MessageRegistFragment.this.getActivity(), _msg,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("status", status);
							intent.setClass(MessageRegistFragment.this.getActivity(), ForgetPassword.class);
							MessageRegistFragment.this.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MessageRegistFragment.this.getActivity(), "服务器连接失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs on every path, including the failure branches.
			mProgress.dismiss();
		}
	};

	//协议链接
	private class NoLineClickSpan extends ClickableSpan {
		String text;
		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the link colour but removes the underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			String url = "file:///android_asset/reg_protocol.htm";
			// The span's text is passed along with the asset URL as the third argument to
			// `WebViewActivity.callMe`.
			WebViewActivity.callMe(url,MessageRegistFragment.this.getActivity(),text);
		}
	}
}
