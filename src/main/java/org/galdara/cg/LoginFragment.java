/*
 * Runs the sign-in screen, from typed credentials through server discovery and XMPP login to the
 * main screen. A login click saves the account and password to the "logon" preferences, shows a
 * progress dialog and asks the server for an available node. getServerInfoHandler passes the reply
 * to setServerInfo, which stores the addresses and port in preferences; verify then stores the MD5
 * credentials, and xmppLogin configures and starts the XMPP ServiceManager. The XMPP side reports
 * a numeric code through isOverTime to loginReturnHandler, and code 6 runs preSuccess, which
 * records the default logon user and starts GetLogonUserInfoThread. That thread's callbacks,
 * doAfterSuccess or showToast(), finish or abort the flow, while state is shared through static
 * fields on App, Constants and Contents.
 */
package org.galdara.cg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.pellarex.spw.extend.xmpp.client.XmppManager;
import org.pellarex.spw.extend.xmpp.client.impl.DefaultMessageAnalysis;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.LogonUser;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.JSONUtil;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.thread.GetLogonUserInfoThread;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.IOverTime;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * Each interface is one entry point. IOverTime receives XMPP login result codes, LogonListener
 * receives the outcome of the profile fetch, and OnClickListener routes the clicks wired up in
 * findViews.
 */
public class LoginFragment extends BaseFragment implements IOverTime,GetLogonUserInfoThread.LogonListener, View.OnClickListener{

	/**
	 * findViews also assigns these annotated fields directly from mView, so their values come from
	 * the inflated sign_in layout either way.
	 */
	@ViewInject(R.id.sign_in_number_edit)
	private EditText  et_username;// 用户名输入框
	@ViewInject(R.id.sign_in_pwd_edit)
	private EditText et_password;// 密码输入框
	@ViewInject(R.id.sign_in_signin)
	private Button loginButton;// 登录按钮
	@ViewInject(R.id.sign_selector_users)
	private ImageView selectorUsers;
	@ViewInject(R.id.sign_wifi_conn)
	private TextView wificonnect;// 忘记密码
	private TextView messageRegist;// 手机注册
	private ImageView homeIcon;// 主页图标
	@ViewInject(R.id.hide_pwd)
	private ImageButton pwdShowMode;// 是否显示密码明文
	private LinearLayout selectUserIcon;
	public View mView;
	/**
	 * The account and password used by getServerInfo, verify and onResume. They are filled from
	 * App.currentUser, from the stored default LogonUser, from the "ACCOUNT" preference, from a
	 * registration result, or from the text fields at login click.
	 */
	String account=null;// 账号
	String password=null;// 密码
	private ServiceManager serviceManager = null;
	private ProgressDialog dialog=null;
	private User user=null;
	private UserDao userDao=null;
	private LogonUserDao logonDao = null;
	private SharedPreferences serverData;
	private SharedPreferences logonData;//records logon users
	/**
	 * Starts true. While it is false, loginReturnHandler ignores every code; preSuccess clears it
	 * after starting the profile thread and onLoginClick sets it again, so later codes from an
	 * earlier attempt are dropped.
	 */
	private boolean isLogining=true;
	/**
	 * Passed as the request code for both registration screens, but onActivityResult checks
	 * resultCode against REGIST_CODE instead.
	 */
	public static final int REGISTREQUESTCODE=0x01;
	private PopupWindow popupWindow=null;
	public final static int ABOUT_CODE = 274;
	public final static int REGIST_CODE = 273;
	public final static int LOGIN_CODE = 275;

	/**
	 * The request thread sends a bundle with the result under "responseResult". A null result
	 * means the request failed: the dialog is closed and a toast is shown. Otherwise the JSON goes
	 * on to setServerInfo, which continues the login chain.
	 */
	private Handler getServerInfoHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b=msg.getData();
			ResponseResult ret=(ResponseResult)b.getSerializable("responseResult");
			if(ret==null){
				Logger.e("服务器连接失败", System.currentTimeMillis()+"");
				dismissDialog();
				showToast("服务器连接失败");
			}else{
				Logger.e("服务器连接成功", System.currentTimeMillis()+"");
				JSONObject json=ret.getJson();
				setServerInfo(json);
			}
		};
	};
	/**
	 * Maps result codes from isOverTime to outcomes: 1 poor network, 2 empty credentials, 3
	 * timeout, 4 server unreachable, 5 wrong credentials (also clears the password field), and any
	 * unlisted code is a generic failure. Code 6 leaves the dialog showing and hands over to
	 * preSuccess; the dialog is dismissed later by doAfterSuccess or showToast().
	 */
	private Handler loginReturnHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("tag","loginReturnHandler   ----  "+isLogining);
			if(isLogining){
				switch (msg.what) {
					case 1:
						dismissDialog();
						showToast("您当前网络条件不太好");
						break;
					case 2:
						dismissDialog();
						showToast("用户名或密码空了");
						break;
					case 3:
						dismissDialog();
						showToast("登录超时");
						break;
					case 4:
						dismissDialog();
						showToast("暂时连接不上服务器，请稍后再试");
						break;
					case 5:
						dismissDialog();
						showToast("用户名或密码错误");
						et_password.setText("");
						break;
					case 6:
						preSuccess();
						break;
					default:
						dismissDialog();
						showToast("登录失败");
						break;
				}
			}
		}
	};
	public Runnable success = new Runnable() {
		public void run() {


			Toast.makeText(
					getActivity(),
					"恭喜您！连接成功",
					Toast.LENGTH_LONG).show();
		}
	};
	public Runnable failed = new Runnable() {
		public void run() {

			Toast.makeText(
					getActivity(),
					"T^T...连接失败",
					Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * The switch has no cases, so each tap is treated alike. Tapping any view other than an
	 * EditText hides the keyboard from the currently focused view and clears focus from both
	 * fields.
	 */
	public void click(View v) {// 登陆界面的点击事件
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		int id = v.getId();
		switch (id) {
			default:
				break;
		}
		if (!(v instanceof EditText)) {
// 点editText以外的地方隐藏软键盘
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				// HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly by
				// the user.
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			clearFocus();
		}
	}

	private class EditFocusChanagedListener implements
			View.OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
		}

	}

	private void clearFocus() {
		et_username.clearFocus();
		et_password.clearFocus();
	}

	/**
	 * 进入主界面(本地登陆)
	 *
	 */
	private void jumpToMainActivityWithNoUserInfo() {
		// App.logonUser receives the user field as it stands, which is null until verify has run.
		App.logonUser = user;
		jumpToMainActivity(true);
	}

	/**
	 * Runs on result code 6. The user field is set by verify, so the body only runs after a login
	 * that went through verify.
	 */
	private void preSuccess() {


		userDao = new UserDao(getActivity());
		if(user!=null&&user.account!=null){
			Logger.e("LoginActivity", "登录成功初始化数据");
			try {
				LogonUser temp = null;
				// The stored LogonUser row is looked up by App.currentUser's account, or by the
				// username field if there is no current user. In the flow through verify,
				// App.currentUser is already set, so its account is used.
				if (App.currentUser != null && App.currentUser.account != null) {
					temp = logonDao.findFirst(Selector.from(LogonUser.class)
							.expr("account", "=", App.currentUser.account));
				} else {
					temp = logonDao.findFirst(Selector.from(LogonUser.class)
							.expr("account", "=", et_username.getText().toString()));
				}

				// An existing row gets the current password and the default flag, is saved back,
				// and becomes App.currentUser. Otherwise a new row is built from the fields if
				// needed and inserted. The default flag is what init searches for on the next
				// launch.
				if (temp != null) {
					if (App.currentUser == null) {
						temp.password = et_password.getText().toString();
					} else {
						temp.password = App.currentUser.password;
					}
					temp.isDefaultUser = true;
					logonDao.saveOrUpdate(temp);

					App.currentUser = temp;
				} else {
					if (App.currentUser == null) {
						App.currentUser = new LogonUser();
						App.currentUser.account = et_username.getText().toString();
						App.currentUser.password = et_password.getText().toString();
					}

					App.currentUser.isDefaultUser = true;
					logonDao.save(App.currentUser);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

			try {
				User temp = userDao.findFirst(Selector.from(User.class).expr("account", "=", user.account));
			} catch (Exception e) {
			}

		// The thread reports back through doAfterSuccess or showToast(). Clearing isLogining makes
		// loginReturnHandler drop any further codes until the next login click.
		GetLogonUserInfoThread thread = new GetLogonUserInfoThread(getActivity(), App.currentUser.account);
		thread.setL(this);
		thread.start();
		isLogining = false;
		}
	}
	/**
	 * 进入主界面
	 */
	private void jumpToMainActivity(boolean previousActivityHasAnimition) {
		// Writes a boolean under a key equal to the current Constants.Account value, and writes
		// "current_logon_account". It then finishes the login screen through the host
		// MainActivity, which must be the hosting activity for the cast to succeed.
		SharedPreferences logonData = getActivity().getSharedPreferences("logon",
				Context.MODE_APPEND);
		logonData.edit().putBoolean(Constants.Account,true).putString("current_logon_account",
				 Constants.Account).commit();
		MainActivity mainActivity = (MainActivity)getActivity();
		mainActivity.toggleFinish();
		mainActivity.index = 7;
		App.getInstance().stack.removeAllElements();
		mainActivity.toHome();
		hideSoftInput();
	}


	/**
	 * 设置view组件
	 */
	public void findViews() {
		// Requires mView to be inflated already, so onCreateView calls this before init. The
		// sign_in_regist button is not wired here; it relies only on its @OnClick annotation.
		et_username = (EditText)mView. findViewById(R.id.sign_in_number_edit);
		et_password = (EditText) mView.findViewById(R.id.sign_in_pwd_edit);
		loginButton = (Button) mView.findViewById(R.id.sign_in_signin);
		selectorUsers = (ImageView) mView.findViewById(R.id.sign_selector_users);
		selectUserIcon = (LinearLayout) mView.findViewById(R.id.ll_sign_selector_users);
		wificonnect = (TextView) mView.findViewById(R.id.sign_wifi_conn);
		messageRegist = (TextView) mView.findViewById(R.id.message_regist);
		homeIcon = (ImageView) mView.findViewById(R.id.above_toHome);
		loginButton.setOnClickListener(this);
		selectUserIcon.setOnClickListener(this);
		wificonnect.setOnClickListener(this);
		homeIcon.setOnClickListener(this);
		messageRegist.setOnClickListener(this);
	}
	/**
	 * Must run after findViews because it uses the text fields. Credentials are resolved in this
	 * order: App.currentUser, then the stored LogonUser flagged isDefaultUser, then only the
	 * account from the "ACCOUNT" preference.
	 */
	private  void init(){
		logonDao = new LogonUserDao(getActivity());
		et_username.setOnFocusChangeListener(new EditFocusChanagedListener());
		et_password.setOnFocusChangeListener(new EditFocusChanagedListener());
		serverData=getActivity().getSharedPreferences("server", Context.MODE_APPEND);
		logonData = getActivity().getSharedPreferences("logon",
				Context.MODE_APPEND);
		if(App.currentUser!=null){
			account=App.currentUser.account;
			password=App.currentUser.password;
		}else{
			try {
				App.currentUser = logonDao.findFirst(Selector.from(LogonUser.class).expr("isDefaultUser", "=", true));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (App.currentUser != null) {
				account = App.currentUser.account;
				password = App.currentUser.password;
			} else {
				account = logonData.getString("ACCOUNT", "");
			}
		}
		setRecevier();
		serviceManager=new ServiceManager(getActivity());
		// The dialog is created once. Because the instance is retained, it survives view
		// recreation and is reused.
		if(dialog==null){
			dialog=new ProgressDialog(getActivity());
			dialog.setMessage("登录中,请稍后...");
			dialog.setCanceledOnTouchOutside(false);
		}
		et_username.addTextChangedListener(new MyTextWatcher(et_username));
		et_password.addTextChangedListener(new MyTextWatcher(et_password));
	}
	private void isNullAccountOrPassword(){
		loginButton.setClickable(false);
	}
	private void NotNullAccountAndPassword(){
		loginButton.setClickable(true);
	}
	private void setRecevier() {
	}
	private void stopReceiver(){
	}
	/**
	 * Blank messages are skipped. The toast is built from App.getContext() rather than the
	 * fragment's activity.
	 */
	private void showToast(String st){
		if(!StringUtil.isBlank(st)){
			Toast.makeText(App.getContext(), st, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The map key "account" matches the {account} placeholder in the path. The response comes back
	 * through getServerInfoHandler.
	 */
	@SuppressWarnings("unchecked")
	private void getServerInfo( ) {
		RequestParameter parameter = new RequestParameter();
		HashMap<String, Object> jo = new HashMap<String, Object>();
		jo.put("account", account);
		parameter.setMap(jo);
		parameter.setHandler(getServerInfoHandler);
		parameter.setPath("/gsm/getAvableServer/{account}/over");
		RequestFactory.RequestServerGetThread(parameter);
	}
	/**
	 * Needs all five JSON keys: one missing key throws JSONException, which closes the dialog
	 * without a toast. The values go to the "server" preferences, and the host and XMPP port also
	 * go to "client_preferences".
	 */
	private void setServerInfo(JSONObject json){
		String IP=null;
		String SERVER_IP2=null;
		int SERVER_Port=0;
		String SERVER_NAME=null;
		String SERVER_XMPPort=null;
		String SERVER_PROTOCOL="http";
		if(json!=null){
			try {
				IP=json.getString("IP");
				SERVER_IP2=json.getString("serverIps");
				SERVER_Port=json.getInt("nodePort");
				SERVER_NAME=json.getString("nameSpace");
				SERVER_XMPPort=json.getString("xmppport");

				SharedPreferences.Editor editor = serverData.edit();
				editor.putString("SERVER_IP2", SERVER_IP2);
				editor.putInt("SERVER_Port", SERVER_Port);
				editor.putString("SERVER_NAME",
						SERVER_NAME);
				editor.putString("SERVER_XMPPort", SERVER_XMPPort);
				editor.putString("SERVER_PROTOCOL", SERVER_PROTOCOL);
				editor.putString("SERVER_IP", IP);
				editor.commit();
				SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
						"client_preferences", 0);
				editor = sharedPrefs.edit();
				editor.putString("XMPP_HOST", IP);
				editor.putInt("XMPP_PORT",
						Integer.parseInt(SERVER_XMPPort));
				editor.commit();
				// 多个地址以分号分隔，只取第一个
				String[] temp=SERVER_IP2.split(";");
				if(temp.length>1)
				{
					SERVER_IP2=temp[0];
				}
				serviceManager.setServiceHost(SERVER_IP2, SERVER_XMPPort);
				verify();
			} catch (JSONException e) {
				e.printStackTrace();
				dismissDialog();
			}
		}else{
			showToast("服务器连接失败，请稍后再试");
			dismissDialog();
		}
	}
	/**
	 * onLoginClick only starts the chain when both values are non-blank, so this branch is
	 * normally taken. App.currentUser is replaced by a fresh LogonUser holding only the account
	 * and password.
	 */
	private void verify( ) {
		if (StringUtil.isNotBlank(password) && StringUtil.isNotBlank(account)) {
			if(user==null){
				user = new User();
			}
			user.account = account;
			App.currentUser = new LogonUser();
			App.currentUser.account = account;
			App.currentUser.password = password;
				//更新本地数据
				SharedPreferences sharedPrefs = this.getActivity().getSharedPreferences(
						"client_preferences", 0);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("XMPP_USERNAME", App.currentUser.account);
				// The XMPP username is stored as typed and the password only as its MD5 hash,
				// matching what xmppLogin passes to the ServiceManager.
				editor.putString("XMPP_PASSWORD", MD5.md5(App.currentUser.password));
				editor.commit();
				// The network is checked again because time has passed since the login click.
				if (NetStatusUtil.getStatus(getActivity())) {
					xmppLogin();
				} else {
					showToast("您当前的网络状况不佳");
					dismissDialog();
				}

		}
	}

	private void dismissDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * 更新用户信息
	 */
	protected void updateUser(String msg) {
		// Turns empty JSON strings into nulls before parsing. For example, {"name":""} becomes
		// {"name":null}. A parse that yields null leaves the user field unchanged, and update
		// errors are only printed.
		User tmp = JSONUtil.fromJson(msg.replaceAll("\"\"", "null"), User.class);
		if (tmp != null) {
			user = tmp;
			try {
				userDao.update(user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 更新用户信息到本地
	 *
	 */
	public void updateUserInfo(User _user) {
		// Looks the user up by account. A missing user is inserted whole; an existing row gets
		// only birthday, mobilePhone, serverId and name copied in. Either way, user is reloaded
		// from the database.
		try {
			User temp = userDao.findFirst(Selector.from(User.class).expr(
					"account", "=", _user.account));
			if (temp == null) {
				userDao.save(_user);
				user = userDao.findFirst(_user);
			} else {
				temp.birthday = _user.birthday;
				temp.mobilePhone = _user.mobilePhone;
				temp.serverId = _user.serverId;
				temp.name = _user.name;
				userDao.update(temp);
				user = userDao.findFirst(temp);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆Xmpp
	 */
	private void xmppLogin() {
		Constants.Account = App.currentUser.account;
		// One ServiceManager is shared through Contents.serviceManager. The instance created in
		// init is replaced by the shared one when it exists.
		if (Contents.serviceManager == null) {
			serviceManager = new ServiceManager(getActivity());
			Contents.serviceManager = serviceManager;
		} else {
			serviceManager = Contents.serviceManager;
		}
		String account = Constants.Account;
		String password = MD5.md5(App.currentUser.password);
		Logger.i(getClass().getSimpleName(), "account:" + account);
		serviceManager.setAccount(account);
		serviceManager.setPassword(password); // 初始化
		serviceManager.setNotificationIcon(R.drawable.mq);
		serviceManager.setSendBroadcaseAction("android.intent.action.InfoReceiver");
		serviceManager.setSendBroadcasePackage("org.galdara.cg");
		serviceManager.setAnalysis(new DefaultMessageAnalysis());
		serviceManager.startService();
		// When no XmppManager exists yet, one is created and this fragment is set as its IOverTime
		// listener, without calling login here. When one already exists, the listener is pointed
		// at this fragment and serviceManager.login() is called.
		if(Constants.xmppManager==null)
		{
			Constants.xmppManager=new XmppManager();
			Constants.xmppManager.setIOverTime(this);
		}else if(Constants.xmppManager!=null){
			Constants.xmppManager.setIOverTime(this);
			serviceManager.login();
		}
	}

	@Override
	public void isOverTime(Object... params) {
		// params[0] is parsed as an int code. For example, 6 becomes "6", then 6, which leads to
		// preSuccess; a non-numeric value throws NumberFormatException. Sending it through
		// loginReturnHandler moves the UI work onto that handler's looper.
		int type= Integer.parseInt(params[0].toString());
		Message msg=new Message();
		msg.what=type;
		loginReturnHandler.sendMessage(msg);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance preserves mView, the dialog and the credentials across
		// configuration changes, which is why onCreateView can reuse mView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.sign_in, container, false);
		} else {
			// A retained view must be removed from its old parent before it is returned, because
			// adding a view that already has a parent throws IllegalStateException.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		findViews();
		init();
		selectorUsers.setBackgroundResource(R.drawable.login_popup_user);
		return mView;
	}

	public void hideSoftInput() {
		InputMethodManager mm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	}

	@OnClick(R.id.sign_in_signin)
	public void onLoginClick(View v) {
		hideSoftInput();
		// The click does nothing unless both fields are non-blank. The saved "ACCOUNT" value is
		// what init falls back to when no default user is stored.
		if(!StringUtil.isBlank(et_password.getText().toString())
				&&!StringUtil.isBlank(et_username.getText().toString())
				){
			account=et_username.getText().toString();
			password=et_password.getText().toString();
			SharedPreferences.Editor editor = logonData.edit();
			editor.putString("ACCOUNT", account);
			editor.putString("PASSWORD", password);
			editor.commit();
			if(NetStatusUtil.getStatus(getActivity())){
				if(!dialog.isShowing()){
					dialog.show();
				}
				// Reset on every attempt so that loginReturnHandler handles this attempt's codes.
				isLogining = true;
				getServerInfo();
			}else{
				showToast("当前网络状况不佳");
				dismissDialog();
			}
			clearFocus();
		}
	}

	@OnClick(R.id.sign_selector_users)
	public void onClickSelectorUsers(View view) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_selector_users, null);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_popup_selector_user);
		ListView selectorUserList = (ListView) contentView.findViewById(R.id.popup_selector_users_list);

		List<LogonUser> list = new ArrayList<LogonUser>();
		try {
			list = logonDao.findAll(LogonUser.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		int popupHeight;
		// 110 pixels per row, capped at four rows. For example, 0 users gives 0, 2 gives 220, and
		// 4 or more give 440. A failed query leaves the empty list, so the height is 0.
		if (list != null && list.size() < 4) {
			popupHeight = list.size() * 110;
		} else if (list == null) {
			popupHeight = 0;
		} else {
			popupHeight = 440;
		}
		// The popup matches the width of ll_setting_user and drops down beneath it.
		popupWindow = new PopupWindow(mView.findViewById(R.id.ll_setting_user).getWidth(), popupHeight);
		popupWindow.setContentView(contentView);
		ColorDrawable drawable = new ColorDrawable(0xFF000000);
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.showAsDropDown(mView.findViewById(R.id.ll_setting_user), 0, 0);

		// Restores the closed-arrow icon however the popup is dismissed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectorUsers.setBackgroundResource(R.drawable.login_popup_user);
			}
		});

		PopupSelectorUsersAdapter adpater = new PopupSelectorUsersAdapter(getActivity(), list, popupWindow, et_username);
		selectorUserList.setAdapter(adpater);

		// After showAsDropDown, the popup is showing, so the icon switches to its open state.
		if (popupWindow != null && popupWindow.isShowing()) {
			selectorUsers.setBackgroundResource(R.drawable.login_popup_user_up);
		}
	}

	@OnClick(R.id.sign_in_regist)
	public void onRegistClick(View view) {
		Intent intent = new Intent(getActivity(), Regist.class);
		this.startActivityForResult(intent, REGISTREQUESTCODE);
	}

	@OnClick(R.id.message_regist)
	public void onMessageRegistClick(View view) {
		Intent intent = new Intent(getActivity(), MessageRegist.class);
		this.startActivityForResult(intent, REGISTREQUESTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, against REGIST_CODE (273). A matching result is expected to
		// carry data with both extras.
		if (resultCode == REGIST_CODE) {
			account = data.getStringExtra("resultUserName");
			password = data.getStringExtra("resultPassword");
			et_username.setText(account);
			et_password.setText(password);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The password field is filled only when a password is known. Focus goes to the password
		// field when a username is already present.
		if (StringUtil.isNotBlank(account)) {
			et_username.setText(account);
		}
		if (StringUtil.isNotBlank(password)) {
			et_password.setText(password);
		}
		if(StringUtil.isBlank(et_username.getText().toString())){
			et_username.requestFocus();
		}else{
			et_password.requestFocus();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is created in init during onCreateView, so this assumes the view was created
		// at least once.
		dialog.cancel();
		dialog=null;
		stopReceiver();
	}
	private void onTextChange() {
	}


	@OnClick(R.id.sign_wifi_conn)
	public void OnClickWifiConn(View view) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ForgetPassword.class);
		startActivity(intent);
	}

	private class MyTextWatcher implements TextWatcher {

		private EditText view;

		public MyTextWatcher(EditText view) {
			this.view = view;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Password text is never logged.
			if (view != et_password) {
				Logger.e("onTextChanged", s + "");
			}
			onTextChange();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (view != et_password) {
				Logger.e("beforeTextChanged", s + "");
			}
			onTextChange();
		}

		@Override
		public void afterTextChanged(Editable s) {
			int index = view.getSelectionStart();
			int editEnd = view.getSelectionEnd();
			if (view != et_password) {
				Logger.e("afterTextChanged", s + "");
			}
			// Deletes the character just before the cursor when the text contains a space. For
			// example, typing "ab " with the cursor at 3 deletes range 2 to 3 and leaves "ab". The
			// edit triggers the watcher again, which then finds no space and stops.
			if (s != null && s.toString().contains(" ")) {
				s.delete(editEnd - 1, editEnd);
			}

			// When the typed account exactly matches a stored LogonUser, its saved password is
			// filled in.
			if (et_username == view) {
				try {
					LogonUser temp = logonDao.findFirst(Selector.from(LogonUser.class).expr("account", "=", s.toString()));
					if (temp != null) {
						et_password.setText(temp.password);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			onTextChange();
		}
	}

	@Override
	public void doAfterSuccess() {


		Constants.Account = App.currentUser.account;
		Constants.Password = MD5.md5(App.currentUser.password);
		Logger.i(getClass().getName(), "ServiceManager login");
		dismissDialog();
		showToast("登录成功");
		App.LOGIN_SOUND_POOL = true;
		Intent intent = new Intent(getActivity(), CommunicationManagerService.class);
		getActivity().startService(intent);
		jumpToMainActivity(true);
	}

	@Override
	public void showToast() {
		dismissDialog();
		showToast("个人信息获取失败");
	}

	@Override
	public void onClick(View v) {
		// Handles the views wired up in findViews. above_toHome calls toggle on the host
		// MainActivity instead of navigating.
		switch (v.getId()) {
			case R.id.sign_in_signin:
				onLoginClick(v);
				break;
			case R.id.ll_sign_selector_users:
				onClickSelectorUsers(v);
				break;
			case R.id.sign_wifi_conn:
				OnClickWifiConn(v);
				break;
			case R.id.message_regist:
				onMessageRegistClick(v);
				break;
			case R.id.above_toHome:
				MainActivity main = (MainActivity) getActivity();
				main.toggle();
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// mView is not cleared here, so the next onCreateView reuses the same view tree.
		super.onDestroyView();
		Log.v("tag","onDestroyView() LoginActivity");
	}
}
