/*
 * Screen where the user types a new password twice for the account held in mobile, checks it
 * locally, and sends it to the server. The fields mobile, userId and pwd connect the steps: the
 * submit click fills pwd and posts a request with handler as callback, and handler later reads the
 * reply. On status "200" it hands the account and password back to the hosting activity as
 * RESULT_OK and finishes it. The back button swaps in ForgetPasswordCodeFragment and passes it
 * mobile and userId.
 */
package org.galdara.cg.modules.forgetpassword;

import android.app.Activity;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.utils.Logger;

/**
 * 修改界面 设置密码
 */
public class ForgetPasswordSettingPassword extends Fragment implements
		View.OnClickListener {

	public View view;
	public String name;
	public TextView submit;
	
	public ImageView back;
	public String mobile;

	public TextView mobileText;

	public EditText repwdText;
	public EditText pwdText;
	public String pwd;
	public String rePwd;
	public String userId;

	public ProgressDialog dialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused. When it already exists, it is first
		// removed from the container, because a view that still has a parent cannot be returned
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_password_fragment,
					container, false);
		} else {
			container.removeView(view);
		}

		submit = (TextView) view.findViewById(R.id.okey);
		mobileText = (TextView) view.findViewById(R.id.account);
		pwdText = (EditText) view.findViewById(R.id.password);
		repwdText = (EditText) view.findViewById(R.id.repwd);
		back  = (ImageView) view.findViewById(R.id.above_toHome);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mobile must be assigned before the fragment is shown. It is only displayed here and
		// never read from arguments.
		mobileText.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.above_toHome:
			// An existing code fragment is reused by its tag; otherwise a new one is created.
			// Either way it gets the current mobile and userId before it replaces this fragment.
			ForgetPasswordCodeFragment codeFragment =(ForgetPasswordCodeFragment) getActivity().getSupportFragmentManager()
			.findFragmentByTag("ForgetPasswordCodeFragment");
			if (codeFragment == null) {
				 codeFragment = new ForgetPasswordCodeFragment();
			}
			codeFragment.mobile=mobile;
			codeFragment.userId= userId;
			FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
			t.replace(R.id.message_regist_parent, codeFragment, "ForgetPasswordCodeFragment");
			t.commit();
		break;
		case R.id.okey://提交云端
			pwd = pwdText.getText().toString();
			rePwd = repwdText.getText().toString();
			// The checks run in this order: empty, shorter than 6, mismatch. For example, "abc12"
			// twice fails on length, while "abcdef" against "abcdeg" clears both fields.
			if (pwd == null || rePwd == null || "".equals(pwd) || "".equals(rePwd)) {
				Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				if (pwd.length() < 6 || rePwd.length() < 6) {
					Toast.makeText(getActivity(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
				} else {
					if (!pwd.equals(rePwd)) {
						pwdText.setText("");
						repwdText.setText("");
						Toast.makeText(getActivity(), "两次密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
					} else {
						// 请求参数填充
						RequestParameter requestParameter = new RequestParameter();
						HashMap<String, Object> jo = new HashMap<String, Object>();
						// rePwd equals pwd at this point.
						jo.put("newPassword", rePwd);
						jo.put("account", mobile);
						requestParameter.setMap(jo);
						requestParameter.setHandler(handler);
						requestParameter.setPath(RequestPath.setForgetPasswordMessageCode);
						// The request runs off the UI thread and its reply comes back through
						// handler.
						RequestFactory.RequestServerGetThread(requestParameter);
						// The dialog is created only while the field is null and is dismissed in
						// handler.
						if (dialog == null) {
							dialog = ProgressDialog.show(getActivity(), null, "正在修改密码，请稍候");
						}
					}
				}
			}
		break;
		}
	}
	/**
	 * 填充接收参数
	 */
	private ThreadHandler handler = new ThreadHandler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseResult result = (ResponseResult) msg.getData().getSerializable("responseResult");
			
			// Dismissing before the activity check closes the dialog even if the fragment is
			// detached.
			dialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			// A null result means the server could not be reached. It is only logged, and no toast
			// is shown.
			if (result == null) {
				Logger.e("服务器连接失败",System.currentTimeMillis() + "");
			} else {
				JSONObject json = result.getJson();
				// 修改密码返回结果
				String msg2 = "";
				// A missing key leaves msg2 or status empty, and an empty status matches no branch
				// below.
				try {
					msg2 = json.getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String status = "";
				try {
					status = json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The extras resultUserName and resultPassword carry the account and the new
				// password to whoever started the activity.
				if("200".equals(status)){
					Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("resultUserName", mobile);
					intent.putExtra("resultPassword", pwd);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				// Statuses 404, 406, 412 and 503 all show the server's msg, and any other status
				// is ignored.
				if("404".equals(status)){
					Toast.makeText(getActivity(),msg2, Toast.LENGTH_SHORT).show();
				}
				if("406".equals(status)){
					Toast.makeText(getActivity(), msg2, Toast.LENGTH_SHORT).show();
				}
				if("412".equals(status)){
					Toast.makeText(getActivity(),msg2, Toast.LENGTH_SHORT).show();
				}
				if("503".equals(status)){
					Toast.makeText(getActivity(),msg2, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

}
