/*
 * Robolectric tests for the settings page, feedback, about, app update, the personal centre with
 * its portrait and profile, the password change and delivery addresses. Each test resets users and
 * starts the local servers; tearDown clears the cg.version, cg.apk and cg.versionContent
 * properties that acceptUpdate sets, so the offered version never leaks into another test. Tests
 * reach screens through loggedIn, menu, personalCentre and click, and build activities opened from
 * main with Robolectric. Results are handed back through receiveResult, in back, tagResult and
 * forResult. Asynchronous outcomes are awaited with until, which also runs Phone's services
 * between polls.
 */
package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import org.galdara.cg.modules.deliveryaddress.AddDeliveryAddressActivity;
import org.galdara.cg.modules.deliveryaddress.AddressChoose;
import org.galdara.cg.modules.deliveryaddress.MyDeliveryAddressActivity;
import org.galdara.cg.modules.setting.FeedBackActivity;
import org.galdara.cg.modules.setting.SelectTag;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.view.LabelEditText;
import org.galdara.cg.view.SelectLocationActivity;
import org.galdara.cg.view.crop.CropImageActivity;
import org.galdara.cg.view.wheelview.WheelView;

/** Settings page, feedback, about, app update, personal centre, profile, password, delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Shared password for every account the tests register.
	 */
	private static final String PWD = "secret1";
	private MainActivity main;
	/**
	 * Server id of the test's user, set by loggedIn or from App.logonUser; addresses and
	 * portraitStatus build their URLs from it.
	 */
	private long userId;

	@Before
	public void setUp() throws Exception {
		Users.reset();
		// Set before the servers start so that each test begins with the app treating its version
		// as the newest; the update tests then change what the server offers.
		App.isNewest = true;
		Phone.startServers();
	}

	@After
	public void tearDown() {
		System.clearProperty("cg.version");
		System.clearProperty("cg.apk");
		System.clearProperty("cg.versionContent");
		Phone.stopServers();
	}

	/** A started app with `mobile` registered as 张三 and logged in. */
	private void loggedIn(String mobile) throws Exception {
		// Registers the account and keeps its server id before the app starts, then logs in
		// through the started app.
		userId = Users.register(mobile, PWD, "张三");
		main = Phone.startToMain();
		Users.login(main, mobile, PWD);
	}

	/**
	 * Opens the sliding menu and clicks position item of its list, idling half a second both for
	 * the menu to open and for the page to show.
	 */
	private void menu(int item) {
		main.showMenu();
		Screens.idleFor(500);
		shadowOf((ListView) main.findViewById(R.id.behind_list_show)).performItemClick(item);
		Screens.idleFor(500);
	}

	/** The menu header opens the personal centre. */
	private void personalCentre() {
		main.showMenu();
		Screens.idleFor(500);
		main.findViewById(R.id.personal).performClick();
		Screens.idleFor(500);
	}

	/**
	 * Clicks a view of the main screen and lets 300 ms of looper time pass for the resulting
	 * animation or popup.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		Screens.idleFor(300);
	}

	@Test
	public void settingsPageClearsDataAndCallsHotline() throws Exception {
		loggedIn("13900001001");
		// A cached image under the account's img folder; the clear-data action is expected to
		// delete it.
		File cached = new File(Contents.SDPATH + "13900001001/img/a.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		// Menu position 4 is the settings page.
		menu(4);
		click(R.id.view_setting_clear_data);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.clear_all_data), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("cleared", () -> "数据清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		click(R.id.view_setting_menu_item_contact);
		Intent call = shadowOf(main).getNextStartedActivity();
		// Skips intents started earlier until the dialler's call intent appears.
		while (!Intent.ACTION_CALL.equals(call.getAction()))
			call = shadowOf(main).getNextStartedActivity();
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		loggedIn("13900001002");
		menu(4);
		click(R.id.view_setting_menu_item_feedback);
		Activity fb = Phone.next(main);
		assertTrue(fb instanceof FeedBackActivity);
		((EditText) fb.findViewById(R.id.feedback_content)).setText("地图加载有点慢");
		fb.findViewById(R.id.view_setting_feedback_enter).performClick();
		until("sent", () -> "已收录，感谢您的反馈。".equals(dialogMessage()));
	}

	@Test
	public void feedbackNeedsAUserAndText() throws Exception {
		Users.register("13900001003", PWD, "张三");
		main = Phone.startToMain();
		menu(4);
		click(R.id.view_setting_menu_item_feedback);
		Activity fb = Phone.next(main);
		((EditText) fb.findViewById(R.id.feedback_content)).setText("意见");
		fb.findViewById(R.id.view_setting_feedback_enter).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Logs in while the feedback screen is showing; a blank-only text is then refused with a
		// dialog, so the content is expected to be trimmed before the empty check.
		Users.login(fb, "13900001003", PWD);
		((EditText) fb.findViewById(R.id.feedback_content)).setText("  ");
		fb.findViewById(R.id.view_setting_feedback_enter).performClick();
		assertEquals("您输入的内容不能为空...", dialogMessage());
	}

	@Test
	public void aboutShowsVersionName() throws Exception {
		main = Phone.startToMain();
		menu(4);
		click(R.id.view_setting_menu_item_shouji110);
		// The expected version comes from the package manager, so the test follows whatever
		// versionName the build has.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertTrue(Screens.text(main).contains("版本号: " + version));
	}

	/**
	 * A fresh process with version 9.9 (APK_SIZE bytes) on the server: the silent check 2 s after
	 * the main screen starts offers it, and "现在更新" starts the download.
	 */
	private void acceptUpdate() throws Exception {
		// The file handed to the server as the APK holds APK_SIZE zero bytes; the download is
		// later checked against that exact length.
		File apk = File.createTempFile("cgapk", ".apk");
		Files.write(apk.toPath(), new byte[APK_SIZE]);
		System.setProperty("cg.version", "9.9");
		System.setProperty("cg.apk", apk.getPath());
		System.setProperty("cg.versionContent", "修复若干问题");
		// Deleting the downloaded file first makes the check offer a download rather than a local
		// install.
		new File(UPDATE).delete(); // not downloaded yet
		// The automatic check runs only with this flag set, and the dialog is awaited by its title
		// so an earlier dialog cannot match.
		App.autoUpdateFlag = true;
		main = Phone.startToMain();
		until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "有新版本啦".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The message joins the offered version and the version content set in the properties
		// above.
		assertEquals("最新版本：9.9\n\n更新内容\n修复若干问题", dialogMessage());
	}

	private static final int APK_SIZE = 20000;
	/**
	 * Expected download path, named with the 9.9 version set in cg.version.
	 */
	private static final String UPDATE = Contents.SDPATH + "update/cgt9.9.apk";

	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		acceptUpdate();
		// The phone's package parser reads the downloaded file as this app, signed with its key.
		Signature[] key = { new Signature("3082016a30820113a003020102") };
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		pm.getInternalMutablePackageInfo(main.getPackageName()).signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.packageName = main.getPackageName();
		archive.signatures = key;
		pm.setPackageArchiveInfo(UPDATE, archive);
		// "现在更新" starts the download; the install intent only appears once it has finished and the
		// archive has been checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowActivity s = shadowOf(main);
		until("install intent", () -> s.peekNextStartedActivity() != null);
		Intent install = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Compared as canonical paths so that a relative path or a different spelling of the same
		// file still matches.
		assertEquals(new File(UPDATE).getCanonicalPath(), new File(install.getData().getPath()).getCanonicalPath());
		assertEquals(APK_SIZE, new File(UPDATE).length());
		// The settings page marks the new version.
		menu(4);
		assertEquals(View.VISIBLE, badge().getVisibility());
		// A second check finds the downloaded file and offers to install it.
		click(R.id.view_setting_menu_item_update);
		until("install offer", () -> main.getString(R.string.update_success_local).equals(dialogMessage()));
	}

	@Test
	public void updateWithAnotherSignatureIsRefused() throws Exception {
		// No signatures are set here, so the downloaded archive does not match the installed app.
		acceptUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure shows only in a notification's custom view, so each notification's
		// RemoteViews are inflated to read its text.
		until("refused", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (n.contentView != null && "下载失败".equals(
						((TextView) n.contentView.apply(main, null).findViewById(R.id.notification_text)).getText()))
					return true;
			return false;
		});
		// The refused download is expected to be deleted and no installer started.
		assertFalse(new File(UPDATE).exists());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void updateCheckWhenCurrent() throws Exception {
		// Without the update properties, the server is expected to offer nothing newer, and with
		// the flag off no automatic check runs at startup.
		App.autoUpdateFlag = false;
		main = Phone.startToMain();
		menu(4);
		click(R.id.view_setting_menu_item_update);
		until("answer", () -> main.getString(R.string.has_version_newest).equals(dialogMessage()));
		assertEquals(View.GONE, badge().getVisibility());
	}

	@Test
	public void personalCentreShowsUserAndUploadsPortrait() throws Exception {
		// Calendar months start at 0, so month 5 is June, matching the LocalDate.of(1990, 6, 15)
		// used for the age below.
		long birthday = new Calendar.Builder().setDate(1990, 5, 15).build().getTimeInMillis();
		Users.register("13900001004", PWD, "张三");
		Users.post("services/user/updateRegisterPeople", new JSONObject().put("account", "13900001004")
				.put("birthday", birthday).put("address", "广东 惠州"));
		main = Phone.startToMain();
		Users.login(main, "13900001004", PWD);
		userId = App.logonUser.serverId;
		personalCentre();
		String shown = Screens.text(main);
		int age = Period.between(LocalDate.of(1990, 6, 15), LocalDate.now()).getYears();
		assertTrue(shown, shown.contains("张三") && shown.contains("13900001004")
				&& shown.contains(main.getString(R.string.age_address, age, "广东 惠州")));
		// No portrait exists yet, so the server answers 404; after the upload it answers 200.
		assertEquals(404, portraitStatus());
		// Portrait: from the gallery, cropped, uploaded.
		click(R.id.view_setting_personal_info_image);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.view_setting_personal_info_image_pop_picture).performClick();
		// Picking from the gallery starts a GET_CONTENT request, which is answered below with a
		// real 120 by 90 JPEG in the app's cache folder.
		ShadowActivity.IntentForResult pick = forResult(Intent.ACTION_GET_CONTENT);
		File picture = new File(main.getCacheDir(), "picked.jpg");
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Screens.idle();
		// The picked image then goes to the cropper, which is built from main's request intent and
		// whose result is handed back to main to trigger the upload.
		ShadowActivity.IntentForResult crop = forResult(CropImageActivity.class.getName());
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.btn_done).performClick();
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		until("uploaded", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(200, portraitStatus());
	}

	@Test
	public void editProfileSavesNameSexBirthdayPlaceAndPhones() throws Exception {
		loggedIn("13900001005");
		personalCentre();
		click(R.id.personal_info_edit);
		((EditText) main.findViewById(R.id.personal_name)).setText("张小三");
		((EditText) main.findViewById(R.id.personal_job)).setText("巡查员");
		click(R.id.personal_sex_layout);
		// Sex wheel item 1 is expected to be saved as "女".
		pick(R.id.id_sex, 1);
		// The year wheel ends with this year at item 100, so item 70 is 30 years back; the month
		// and day wheels count from 0, so 5 and 14 give 06-15.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
		click(R.id.age_layout);
		pick(R.id.id_year, 70, R.id.id_month, 5, R.id.id_day, 14);
		assertEquals(year + "-06-15", ((TextView) main.findViewById(R.id.personal_age)).getText().toString());
		click(R.id.location_layout);
		// Province item 4 and city item 1 give "河北 保定" in the wheel data.
		pick(R.id.id_province, 4, R.id.id_city, 1);
		assertEquals("河北 保定", ((TextView) main.findViewById(R.id.personal_location)).getText().toString());
		// Two backup phones, labelled from SelectTag's list and with a tag of one's own.
		click(R.id.add_backup);
		click(R.id.add_backup);
		phone(0, "13812345678");
		// Tag list item 1 is expected to be "办公", the label saved for the first phone.
		shadowOf((ListView) selectTag(0).findViewById(R.id.tag_list)).performItemClick(1);
		tagResult();
		phone(1, "0752-1234567");
		Activity tags = selectTag(1);
		((EditText) tags.findViewById(R.id.edit_tag)).setText(" 值班 ");
		tags.findViewById(R.id.add_tag).performClick();
		tagResult();
		click(R.id.pserson_done);
		until("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject u = Users.post("services/user/getUserInfo", new JSONObject().put("account", "13900001005"))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("张小三", u.getString("name"));
		assertEquals("女", u.getString("sex"));
		assertEquals("巡查员", u.getString("job"));
		assertEquals("河北 保定", u.getString("address"));
		// Backup phones are saved as one string of label:number pairs, each ended by a semicolon,
		// in row order.
		assertEquals("办公:13812345678;值班:0752-1234567;", u.getString("telphone"));
		assertEquals(year + "-06-15", u.getString("birthday").substring(0, 10));
	}

	@Test
	public void editProfileChecks() throws Exception {
		loggedIn("13900001006");
		personalCentre();
		click(R.id.personal_info_edit);
		((EditText) main.findViewById(R.id.personal_name)).setText("");
		click(R.id.pserson_done);
		assertEquals("昵称不能为空哟...", ShadowToast.getTextOfLatestToast());
		// The wheels end with this year: 31 December of it is ahead unless today is that day, so the
		// phone is set to a zone where it is not (of two zones 26 h apart, one is not).
		TimeZone zone = TimeZone.getDefault();
		// Etc/GMT+12 is UTC-12 and Etc/GMT-14 is UTC+14. If 31 December has already come west of
		// UTC-12, UTC+14 is already in the next year, so its wheels end one year later and their
		// last day is again ahead.
		LocalDate west = LocalDate.now(ZoneId.of("Etc/GMT+12"));
		TimeZone.setDefault(TimeZone.getTimeZone(west.getDayOfYear() < west.lengthOfYear() ? "Etc/GMT+12" : "Etc/GMT-14"));
		// Only the picker runs under the changed zone, and finally restores the old zone even if a
		// pick fails, so later tests keep it.
		try {
			click(R.id.age_layout);
			// Items 100, 11 and 30 pick the last year, December and the 31st, a date ahead of
			// today in the chosen zone.
			pick(R.id.id_year, 100, R.id.id_month, 11, R.id.id_day, 30);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals("请不要在未来出生哟~", ShadowToast.getTextOfLatestToast());
		// Six presses try to exceed the limit of five backup rows; the sixth is refused with a
		// toast.
		for (int i = 0; i < 6; i++)
			click(R.id.add_backup);
		assertEquals("最多只能添加5个哟...", ShadowToast.getTextOfLatestToast());
		// The refused birthday is not saved.
		((EditText) main.findViewById(R.id.personal_name)).setText("张三");
		click(R.id.pserson_done);
		until("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String birthday = Users.post("services/user/getUserInfo", new JSONObject().put("account", "13900001006"))
				.getJSONArray("data").getJSONObject(0).getString("birthday");
		// The refused future birthday would begin with this year, so the saved value must not.
		assertFalse(birthday, birthday.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		loggedIn("13900001007");
		personalCentre();
		click(R.id.personal_info_setting_password);
		// Mismatched new passwords are refused on the phone, before any request is sent.
		password("wrong11", "newpass1", "newpass2");
		assertEquals("两次密码不一样，请重新输入", ShadowToast.getTextOfLatestToast());
		password("wrong11", "newpass1", "newpass1");
		until("refused", () -> "旧密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		password(PWD, "newpass1", "newpass1");
		until("changed", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful change the stored password is expected to be cleared.
		assertEquals("", App.currentUser.password);
		// The server now takes the new password only.
		JSONObject again = new JSONObject().put("account", "13900001007").put("newPassword", "newpass2");
		// The same JSONObject is reused, with put replacing the password field. The old password's
		// MD5 is refused with status 406, and the new one is accepted with 200, which also changes
		// the server password to newpass2.
		assertEquals("406", Users.post("services/user/changePassword", again.put("password", MD5.md5(PWD))).getString("status"));
		assertEquals("200", Users.post("services/user/changePassword", again.put("password", MD5.md5("newpass1"))).getString("status"));
	}

	@Test
	public void deliveryAddressesAddEditCopyDelete() throws Exception {
		loggedIn("13900001008");
		personalCentre();
		click(R.id.personal_info_setting_address);
		// Built from the intent main started, and kept as a controller so the list can be paused
		// and resumed around the screens it opens.
		ActivityController<MyDeliveryAddressActivity> lc = Robolectric.buildActivity(MyDeliveryAddressActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Activity list = lc.get();
		// Waits for any progress dialog from the list's first load to close before adding.
		until("synced", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		list.findViewById(R.id.view_delivery_address_add).performClick();
		Activity add = Phone.next(list);
		// Pausing the list here lets lc.resume() later run its resume step, which is expected to
		// reload the rows from the server.
		lc.pause();
		assertTrue(add instanceof AddDeliveryAddressActivity);
		View save = add.findViewById(R.id.view_delivery_address_add);
		// Save stays disabled until every field is filled.
		assertFalse(save.isEnabled());
		type(add, R.id.name, "张三");
		type(add, R.id.telephone, "13900001008");
		// The map picker: a place near the phone's position gives area and street.
		add.findViewById(R.id.icon_btn).performClick();
		Activity map = Phone.next(add);
		assertTrue(map instanceof SelectLocationActivity);
		ListView places = (ListView) map.findViewById(R.id.geo_item);
		until("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		shadowOf(places).performItemClick(0);
		back(add, map);
		// The map picker is expected to fill area and street from the first place near the phone's
		// position.
		assertEquals("广东省 惠州市 惠阳区", text(add, R.id.area));
		assertTrue(((LabelEditText) add.findViewById(R.id.detailAddress)).getText().startsWith("广东省惠州市"));
		// The region picker, from its data: province, city, district.
		add.findViewById(R.id.address_item).performClick();
		Activity region = Phone.next(add);
		assertTrue(region instanceof AddressChoose);
		ListView provinces = (ListView) region.findViewById(R.id.my_set_adresschoose_listview_1);
		until("provinces", () -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 0);
		// Item 2 of the province list is 广东省; city item 1 and district item 1 then give 深圳市 南山区.
		assertEquals("广东省", provinces.getAdapter().getItem(2));
		shadowOf(provinces).performItemClick(2);
		Screens.idleFor(100);
		shadowOf((ListView) region.findViewById(R.id.my_set_adresschoose_listview_2)).performItemClick(1);
		Screens.idleFor(100);
		shadowOf((ListView) region.findViewById(R.id.my_set_adresschoose_listview_3)).performItemClick(1);
		back(add, region);
		assertEquals("广东省 深圳市 南山区", text(add, R.id.area));
		// Still disabled: the post code is the last field missing.
		assertFalse(save.isEnabled());
		type(add, R.id.postCode, "518000");
		assertTrue(save.isEnabled());
		save.performClick();
		until("saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());
		lc.resume();
		ListView rows = (ListView) list.findViewById(R.id.my_delivery_address);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(1, addresses().length());
		// Long press: copy, edit, delete.
		longPress(rows, R.id.copy);
		String copied = ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(copied, copied.contains("张三") && copied.contains("广东省 深圳市 南山区") && copied.contains("518000"));
		longPress(rows, R.id.edit);
		Activity edit = Phone.next(list);
		lc.pause();
		assertEquals("张三", ((LabelEditText) edit.findViewById(R.id.name)).getText());
		type(edit, R.id.name, "李四");
		edit.findViewById(R.id.view_delivery_address_add).performClick();
		// The edit screen finishes itself once the server accepts the change.
		until("updated", () -> edit.isFinishing());
		lc.resume();
		assertEquals("李四", addresses().getJSONObject(0).getString("name"));
		longPress(rows, R.id.delete);
		until("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, addresses().length());
	}

	/** The region picked last, after the other fields, enables save; a city named as its province lists its own districts. */
	@Test
	public void regionPickedLastEnablesSave() throws Exception {
		loggedIn("13900001009");
		personalCentre();
		click(R.id.personal_info_setting_address);
		Activity list = Robolectric.buildActivity(MyDeliveryAddressActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		until("synced", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		list.findViewById(R.id.view_delivery_address_add).performClick();
		Activity add = Phone.next(list);
		type(add, R.id.name, "张三");
		type(add, R.id.telephone, "13900001009");
		type(add, R.id.detailAddress, "东直门内大街1号");
		type(add, R.id.postCode, "100010");
		add.findViewById(R.id.address_item).performClick();
		Activity region = Phone.next(add);
		ListView provinces = (ListView) region.findViewById(R.id.my_set_adresschoose_listview_1);
		until("provinces", () -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 0);
		for (int level : new int[] { R.id.my_set_adresschoose_listview_1, R.id.my_set_adresschoose_listview_2,
				R.id.my_set_adresschoose_listview_3 }) {
			// Item 0 at each of the three levels gives 北京市, 北京市 and 东城区: a city named like its
			// province, which still lists its own districts.
			shadowOf((ListView) region.findViewById(level)).performItemClick(0);
			Screens.idleFor(100);
		}
		back(add, region);
		assertEquals("北京市 北京市 东城区", text(add, R.id.area));
		// With name, phone, street and post code typed first, choosing the region last enables
		// save.
		assertTrue(add.findViewById(R.id.view_delivery_address_add).isEnabled());
	}

	// ---- helpers

	/** The settings page's new-version badge. */
	private View badge() {
		// The badge lives in the settings fragment, found by its tag "SettingFragment".
		return main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView().findViewById(R.id.unread_count);
	}

	/**
	 * Fills the old password and both new-password fields, then presses OK.
	 */
	private void password(String old, String new1, String new2) {
		((EditText) main.findViewById(R.id.view_setting_personal_info_password_edit_old)).setText(old);
		((EditText) main.findViewById(R.id.view_setting_personal_info_password_edit_new)).setText(new1);
		((EditText) main.findViewById(R.id.view_setting_personal_info_password_edit_new2)).setText(new2);
		click(R.id.view_setting_personal_info_password_button_ok);
	}

	/** Turns the wheels of the showing popup (id, item, id, item, ...) and confirms. */
	private static void pick(int... idAndItem) {
		// Arguments come in pairs: a wheel's view id followed by the item to select. An odd count
		// would read past the end of the array.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < idAndItem.length; i += 2)
			((WheelView) popup.findViewById(idAndItem[i])).setCurrentItem(idAndItem[i + 1]);
		popup.findViewById(R.id.done).performClick();
		Screens.idle();
	}

	/** Backup phone row i (the rows follow the ten fixed children of content_layout). */
	private View row(int i) {
		// Backup phone rows follow the ten fixed children of content_layout, so row i is child 10
		// + i.
		return ((ViewGroup) main.findViewById(R.id.content_layout)).getChildAt(10 + i);
	}

	private void phone(int i, String number) {
		((EditText) row(i).findViewById(R.id.add_backup_phone)).setText(number);
	}

	/**
	 * Set by selectTag and read by tagResult, so each selectTag call must come before its
	 * tagResult.
	 */
	private ShadowActivity.IntentForResult tagRequest;
	private Activity tagScreen;

	/** Taps the label of phone row i: SelectTag opens. */
	private Activity selectTag(int i) {
		// Tapping the label starts SelectTag for a result; the test builds that activity from
		// main's recorded request.
		row(i).findViewById(R.id.lable).performClick();
		tagRequest = forResult(SelectTag.class.getName());
		tagScreen = Robolectric.buildActivity(SelectTag.class, tagRequest.intent).setup().get();
		return tagScreen;
	}

	private void tagResult() {
		// Hands SelectTag's result back to main under the original request intent, so main labels
		// the right row.
		shadowOf(main).receiveResult(tagRequest.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
		Screens.idle();
	}

	/** The next activity main started for a result with this action or class name (earlier ones skipped). */
	private ShadowActivity.IntentForResult forResult(String actionOrClass) {
		ShadowActivity.IntentForResult r;
		// Consumes main's queue of for-result starts, discarding those that match neither the
		// action nor the component's class name.
		while ((r = shadowOf(main).getNextStartedActivityForResult()) != null)
			if (actionOrClass.equals(r.intent.getAction())
					|| r.intent.getComponent() != null && actionOrClass.equals(r.intent.getComponent().getClassName()))
				return r;
		// Reached when the queue empties without a match.
		throw new AssertionError("not started: " + actionOrClass);
	}

	private static void type(Activity a, int id, String s) {
		((LabelEditText) a.findViewById(id)).mEditText.setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the result of `opened` (which finished itself) back to `to`. */
	private static void back(Activity to, Activity opened) {
		// The opened screen must have finished itself; its own intent then serves as the request
		// the result answers.
		assertTrue(opened.isFinishing());
		shadowOf(to).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		Screens.idle();
	}

	private static void longPress(ListView rows, int item) {
		// Calls the long-click listener directly for position 0, with no row view, and then clicks
		// the wanted item in the dialog it shows.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		Screens.idle();
	}

	private org.json.JSONArray addresses() throws Exception {
		// Lists the user's delivery addresses on the server, which the test compares with the rows
		// shown.
		return Users.call("GET", "services/delivery/findDeliveryAddressByUserId/" + userId + "/1/over", null).getJSONArray("data");
	}

	private int portraitStatus() throws Exception {
		// A plain HTTP request to the local server for the user's portrait; only the status code
		// is read.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/cg/services/user/getUsersFileById/" + userId
				+ "/1/over").openConnection();
		return c.getResponseCode();
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is a showing AlertDialog, so a closed dialog never matches
		// an expected message.
		return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	private static void until(String what, BooleanSupplier c) {
		// Gives each condition up to 10 s, and runs Phone's services before every poll so that
		// work they hold gets done while waiting. On failure, the latest toast is added to the
		// message.
		assertTrue(what + ", toast: " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(10000, () -> {
			Phone.runServices();
			return c.getAsBoolean();
		}));
	}
}
