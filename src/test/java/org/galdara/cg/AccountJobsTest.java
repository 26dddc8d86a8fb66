/*
 * Drives the account screens end to end under Robolectric against CgServer and XmppServer. Each
 * test starts from a fresh process with both servers running and the users reset, seeds accounts
 * through Users, then taps through the screens and checks toasts, view texts, App.logonUser and
 * the shared Constants.xmppManager. Background work moves on only inside until, which runs pending
 * services between polls.
 */
package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.view.ExitDialog;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.NotificationService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CgServer;
import stubs.server.XmppServer;

/** Account jobs from the start: register by SMS, log in, forgot password, stay logged in, log out, forced log-out, exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Seven characters, so it passes the six-character minimum that the password step enforces, as
	 * registerBySms shows with "12345".
	 */
	private static final String PWD = "secret1";

	@Before
	public void setUp() throws Exception {
		Phone.freshProcess();
		Phone.startServers();
		Users.reset();
	}

	@After
	public void tearDown() {
		Phone.freshProcess();
		Phone.stopServers();
	}

	@Test
	public void registerBySms() throws Exception {
		MainActivity main = Phone.startToMain();
		LoginFragment login = toLogin(main);
		login.mView.findViewById(R.id.message_regist).performClick();
		Activity reg = Phone.next(main);
		// 1: the protocol link, the phone number with its checks, the confirm dialog
		TextView link = (TextView) reg.findViewById(R.id.protocl_link);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		Activity web = Phone.next(reg);
		assertEquals("file:///android_asset/reg_protocol.htm",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The WebView shadow only records the URL, so opening the asset checks that the file
		// really ships in the assets.
		web.getAssets().open("reg_protocol.htm").close();
		click(reg, R.id.regist_btn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Seven digits give a non-empty but invalid number, which yields the second toast; the
		// 11-digit number after it passes and brings up the confirm dialog.
		type(reg, R.id.phone_num, "1390000");
		click(reg, R.id.regist_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_num, "13900000001");
		click(reg, R.id.regist_btn);
		// Confirming the dialog requests the SMS code; the code step counts as reached once
		// message_code exists.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("code step", () -> reg.findViewById(R.id.message_code) != null);
		// 2: the code, with the resend countdown
		TextView resend = (TextView) reg.findViewById(R.id.getCode);
		// Right after the code step opens, resending is disabled and the button shows a countdown
		// ending in 秒.
		assertFalse(resend.isEnabled());
		assertTrue(resend.getText().toString().endsWith("秒"));
		click(reg, R.id.submit_btn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// CgServer.smsCode returns the code CgServer issued for that number.
		type(reg, R.id.message_code, CgServer.smsCode("13900000001"));
		click(reg, R.id.submit_btn);
		until("nickname step", () -> reg.findViewById(R.id.next_btn) != null);
		// 3: nickname and a portrait from the camera, cropped, uploaded
		click(reg, R.id.next_btn);
		assertEquals("昵称不能为空哟!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.name, "小明");
		click(reg, R.id.head_pic);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.select_media_take).performClick();
		// The app asks first for a camera capture and then for a crop, in this order; each time
		// the test writes an 80x80 JPEG to the EXTRA_OUTPUT path the app chose and returns
		// RESULT_OK with no data, so the app must read the picture from that file.
		for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP" }) {
			Intent i = shadowOf(reg).getNextStartedActivityForResult().intent;
			assertEquals(action, i.getAction());
			Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
			shadowOf(reg).receiveResult(i, Activity.RESULT_OK, null);
		}
		click(reg, R.id.next_btn);
		until("password step", () -> reg.findViewById(R.id.okey) != null);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		// 4: the password twice
		type(reg, R.id.password, "12345");
		type(reg, R.id.repwd, "12345");
		click(reg, R.id.okey);
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password, PWD);
		type(reg, R.id.repwd, PWD + "x");
		click(reg, R.id.okey);
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.password, PWD);
		type(reg, R.id.repwd, PWD);
		click(reg, R.id.okey);
		until("registered", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The registration's result is handed back to main by hand, after which the login fields
		// must hold the new account and password.
		shadowOf(main).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("13900000001", text(login.mView, R.id.sign_in_number_edit));
		assertEquals(PWD, text(login.mView, R.id.sign_in_pwd_edit));
	}

	@Test
	public void logIn() throws Exception {
		Users.register("13900000002", PWD, "老王");
		MainActivity main = Phone.startToMain();
		LoginFragment login = toLogin(main);
		// an empty field does nothing
		type(login.mView, R.id.sign_in_number_edit, "13900000002");
		click(login.mView, R.id.sign_in_signin);
		assertNull(ShadowDialog.getLatestDialog());
		type(login.mView, R.id.sign_in_pwd_edit, "wrong12");
		click(login.mView, R.id.sign_in_signin);
		until("refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login clears the password field.
		assertEquals("", text(login.mView, R.id.sign_in_pwd_edit));
		logInAs(main, login, "13900000002", PWD);
		// isAuthenticated needs a connected and authenticated XMPP session, so the push login must
		// have finished, not only the account login.
		assertTrue(Constants.xmppManager.isAuthenticated());
		main.showMenu();
		Screens.idleFor(500);
		assertEquals("老王", text(main.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("13900000002", text(main.getWindow().getDecorView(), R.id.account));
	}

	@Test
	public void userFieldsHoldingIdStayWhole() throws Exception {
		long id = Users.register("13900000006", PWD, "David");
		MainActivity main = Phone.startToMain();
		logInAs(main, toLogin(main), "13900000006", PWD);
		// The id Users.register returned must reach App.logonUser.serverId unchanged.
		assertEquals(id, (long) App.logonUser.serverId);
		main.showMenu();
		Screens.idleFor(500);
		assertEquals("David", text(main.getWindow().getDecorView(), R.id.tv_name));
	}

	@Test
	public void forgotPassword() throws Exception {
		Users.register("13900000003", PWD, "阿强");
		MainActivity main = Phone.startToMain();
		LoginFragment login = toLogin(main);
		// sign_wifi_conn on the login screen opens the forgot-password flow.
		click(login.mView, R.id.sign_wifi_conn);
		Activity fp = Phone.next(main);
		// an unregistered number gets no code and stays on this step
		type(fp, R.id.phone_num, "13900000999");
		click(fp, R.id.regist_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("refused", () -> "该账号未注册".equals(ShadowToast.getTextOfLatestToast()));
		Screens.idleFor(500);
		assertNull(fp.findViewById(R.id.message_code));
		type(fp, R.id.phone_num, "13900000003");
		click(fp, R.id.regist_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("code step", () -> fp.findViewById(R.id.message_code) != null);
		// back on the code step leads to the number step, back on the password step to the code step
		click(fp, R.id.above_toHome);
		until("number step", () -> fp.findViewById(R.id.reset_pwd_text) != null);
		type(fp, R.id.phone_num, "13900000003");
		click(fp, R.id.regist_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("code step", () -> fp.findViewById(R.id.message_code) != null);
		type(fp, R.id.message_code, CgServer.smsCode("13900000003"));
		click(fp, R.id.submit_btn);
		until("password step", () -> fp.findViewById(R.id.okey) != null);
		click(fp, R.id.above_toHome);
		until("code step", () -> fp.findViewById(R.id.message_code) != null);
		Users.call("GET", "services/sms/getModifyPwdCode/13900000003/over", null);
		// The code is read again from CgServer.smsCode after that call, so the value typed is the
		// latest one CgServer holds for the number.
		type(fp, R.id.message_code, CgServer.smsCode("13900000003"));
		click(fp, R.id.submit_btn);
		until("password step", () -> fp.findViewById(R.id.okey) != null);
		type(fp, R.id.password, "newpass1");
		type(fp, R.id.repwd, "newpass1");
		click(fp, R.id.okey);
		until("changed", fp::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		type(login.mView, R.id.sign_in_number_edit, "13900000003");
		type(login.mView, R.id.sign_in_pwd_edit, PWD);
		click(login.mView, R.id.sign_in_signin);
		// After the change the old password is refused and the new one logs in.
		until("old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logInAs(main, login, "13900000003", "newpass1");
	}

	@Test
	public void staysLoggedIn() throws Exception {
		Users.register("13900000004", PWD, "小红");
		MainActivity main = Phone.startToMain();
		logInAs(main, toLogin(main), "13900000004", PWD);
		// the app's process ends and the phone starts it again
		Phone.freshProcess();
		main = Phone.startToMain();
		until("logged in again", () -> Constants.xmppManager != null && Constants.xmppManager.isAuthenticated());
		main.showMenu();
		Screens.idleFor(500);
		assertEquals("小红", text(main.getWindow().getDecorView(), R.id.tv_name));
	}

	@Test
	public void logOut() throws Exception {
		Users.register("13900000005", PWD, "大刘");
		// started from the launcher alone, as after an install: no boot receiver has run
		MainActivity main = (MainActivity) Phone.next(Phone.launch(), 3500);
		logInAs(main, toLogin(main), "13900000005", PWD);
		main.showMenu();
		Screens.idleFor(500);
		// The fifth side-menu row leads to the screen holding view_setting_exit.
		shadowOf((ListView) main.findViewById(R.id.behind_list_show)).performItemClick(4);
		Screens.idleFor(500);
		main.findViewById(R.id.view_setting_exit).performClick();
		Screens.idleFor(500);
		LoginFragment login = (LoginFragment) main.getSupportFragmentManager().findFragmentByTag("LoginActivity");
		assertTrue(login.isAdded() && login.getView().isShown());
		// NotificationService.onDestroy disconnects the shared XmppManager, so a stopped service
		// leaves it unauthenticated.
		assertFalse(Constants.xmppManager.isAuthenticated());
		// NotificationService is asserted before CommunicationManagerService, since assertStopped
		// drops every stop record it reads past.
		assertStopped(NotificationService.class);
		assertStopped(CommunicationManagerService.class);
		main.showMenu();
		Screens.idleFor(500);
		assertEquals("未登录", text(main.getWindow().getDecorView(), R.id.tv_name));
		// the stored accounts: tapping one fills the account, its delete icon removes it
		View row = storedAccount(login, "13900000005");
		row.findViewById(R.id.selector_users).performClick();
		assertEquals("13900000005", text(login.mView, R.id.sign_in_number_edit));
		row.findViewById(R.id.user_delete).performClick();
		assertNull(storedAccount(login, "13900000005"));
	}

	/** The row of the login screen's stored-accounts list that shows account, or null. */
	private static View storedAccount(LoginFragment login, String account) {
		click(login.mView, R.id.ll_sign_selector_users);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView users = (ListView) popup.findViewById(R.id.popup_selector_users_list);
		// Each row is built anew with getView rather than taken from the shown list; no matching
		// row gives null, which the check after the delete relies on.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			View row = users.getAdapter().getView(i, null, users);
			if (account.equals(text(row, R.id.selector_users)))
				return row;
		}
		return null;
	}

	@Test
	public void forcedLogOut() throws Exception {
		Users.register("13900000006", PWD, "阿芳");
		MainActivity main = Phone.startToMain();
		logInAs(main, toLogin(main), "13900000006", PWD);
		Application app = RuntimeEnvironment.getApplication();
		// The phone is given permission and a device id ending in 011, different from the one
		// ending in 022 that the account is recorded under on CgServer.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000011");
		// the account is logged in on another phone, and this phone's connection drops
		Users.post("admin/device", new JSONObject().put("account", "13900000006").put("deviceId", "860000000000022"));
		// Restarting XmppServer on the same port drops this phone's push connection.
		XmppServer.stop();
		XmppServer.start("127.0.0.1", CgServer.xmppPort);
		// The wait ends only when a showing alert carries the logon_out_msg text.
		until("logged out", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& main.getString(R.string.logon_out_msg).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重新登录", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Only the positive button's 重新登录 label is checked; the negative button must lead to the
		// login screen and clear App.logonUser.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idleFor(500);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("LoginActivity").isVisible());
		assertNull(App.logonUser);
	}

	@Test
	public void exitDialog() throws Exception {
		Users.register("13900000007", PWD, "老李");
		MainActivity main = Phone.startToMain();
		logInAs(main, toLogin(main), "13900000007", PWD);
		main.onBackPressed();
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		main.onBackPressed();
		ExitDialog dialog2 = (ExitDialog) ShadowDialog.getLatestDialog();
		dialog2.findViewById(R.id.my_rbtn).performClick();
		// Installs a SecurityManager whose checkExit throws, so the app's System.exit surfaces as
		// a SecurityException instead of ending the test JVM; both checkPermission overrides allow
		// everything else.
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkPermission(java.security.Permission p, Object context) {
			}
		});
		try {
			dialog2.findViewById(R.id.confirm_btn).performClick();
			// Reaching this line means confirming did not call System.exit.
			throw new AssertionError("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run without the throwing manager.
			System.setSecurityManager(sm);
		}
		// Since System.exit threw, these checks pass only if the push logout and both service
		// stops happen before the exit call.
		assertFalse(Constants.xmppManager.isAuthenticated());
		assertStopped(NotificationService.class);
		assertStopped(CommunicationManagerService.class);
	}

	// ---- helpers

	/** The menu header needs a user: without one it opens the login screen. */
	private static LoginFragment toLogin(MainActivity main) {
		main.showMenu();
		Screens.idleFor(500);
		main.findViewById(R.id.personal).performClick();
		Screens.idleFor(500);
		return (LoginFragment) main.getSupportFragmentManager().findFragmentByTag("LoginActivity");
	}

	/**
	 * Succeeds only after the 登录成功 toast, with HomeFragment visible and App.logonUser set to the
	 * given account.
	 */
	private static void logInAs(MainActivity main, LoginFragment login, String account, String pwd) {
		type(login.mView, R.id.sign_in_number_edit, account);
		type(login.mView, R.id.sign_in_pwd_edit, pwd);
		click(login.mView, R.id.sign_in_signin);
		until("logged in", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.idleFor(500);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
		assertEquals(account, App.logonUser.account);
	}

	private static void assertStopped(Class<?> service) {
		Intent i;
		// Consumes the recorded stops up to the first match, so a service stopped before one
		// asserted earlier is no longer found.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()))
				return;
		throw new AssertionError(service.getSimpleName() + " not stopped");
	}

	private static void until(String what, BooleanSupplier c) {
		// Polls for up to 20 seconds, running pending services before each check; a timeout fails
		// with the latest toast text in the message.
		assertTrue(what + ", toast: " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(20000, () -> {
			Phone.runServices();
			return c.getAsBoolean();
		}));
	}

	private static void type(Object in, int id, String s) {
		((EditText) find(in, id)).setText(s);
	}

	/**
	 * Screens.idle after the tap lets queued UI work finish before the caller checks anything.
	 */
	private static void click(Object in, int id) {
		find(in, id).performClick();
		Screens.idle();
	}

	private static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	private static View find(Object in, int id) {
		// Looks inside an Activity or a View; any other argument fails the cast.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}
}
