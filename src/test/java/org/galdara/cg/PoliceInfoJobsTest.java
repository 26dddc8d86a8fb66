/*
 * Checks the police-info list, the pushed notices and which pushes get dropped, against the local
 * back-end and its XMPP server. Each test starts from cleared app statics, restarted servers and a
 * newly registered account that is logged in before the main screen opens. It then waits until the
 * XMPP server reports that account online, so pushes sent afterwards can reach the app. Pushes
 * come either from the back-end's admin endpoints (police items, report status) or straight from
 * XmppServer. Results are read from the menu badge, the unread rows in PoliceInfoDao and the
 * single notification id the app posts under.
 */
package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.modules.home.clue.ViewClueInfo;
import org.galdara.cg.modules.policeinfo.PoliceInfoDetailActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.XmppServer;

/** Police info (J26) and the XMPP pushes (J27), sent from the back-end stand-in's police side. */
@RunWith(RobolectricTestRunner.class)
public class PoliceInfoJobsTest {
	private static final String PASSWORD = "secret14";
	/**
	 * The detail page's URL prefix: a police item's server id appended to it gives both the URL
	 * the WebView is expected to load and the one fetched in get.
	 */
	private static final String PAGE = "http://127.0.0.1:18080/cg/manaDataAction/getManaInfDetail.do?id=";
	/**
	 * Static, so it keeps counting across the new instance JUnit makes for each test: the first
	 * test's account is 13800014140, the next 13800014141, and so on.
	 */
	private static int runs;
	/** A new account for each test: the app keeps its stored items per account, across tests. */
	private final String ACCOUNT = "1380001414" + runs++;
	private Application app;
	private MainActivity main;
	private long userId;

	@Before
	public void setUp() throws Exception {
		// Clears what an earlier test left in the statics, disconnecting its XMPP client, before
		// anything of this test starts.
		Phone.freshProcess();
		Users.reset();
		Phone.startServers();
		app = RuntimeEnvironment.getApplication();
		// The account must exist on the back-end before the login, and the login must be stored
		// before startToMain so the main screen opens with a user and connects to XMPP.
		userId = Users.register(ACCOUNT, PASSWORD, "周");
		Users.login(app, ACCOUNT, PASSWORD);
		main = Phone.startToMain();
		assertTrue("the main screen logs in to XMPP", Phone.until(20000, () -> XmppServer.get().online(ACCOUNT)));
	}

	@After
	public void tearDown() {
		// Clears the statics, and with them the XMPP connection, before the servers it talks to
		// are stopped.
		Phone.freshProcess();
		Users.reset();
		Phone.stopServers();
	}


	@Test
	public void policeInfoListTakesPushesLiveAndOpensDetail() throws Exception {
		// Row 1 of the menu opens the police-info list; with nothing stored yet the blank layout
		// shows instead of the list.
		menuItem(1);
		ListView list = (ListView) main.findViewById(R.id.view_policeinfo_listview);
		assertTrue(main.findViewById(R.id.blank_layout).isShown());
		// Flag "0" here and "1" for the second item: only the flag-1 item is later expected to
		// show the 提供线索 button on its page.
		police("东江大桥夜间封闭施工", "0");
		assertTrue(Phone.until(5000, () -> list.getAdapter().getCount() == 1));
		assertTrue(list.isShown() && !main.findViewById(R.id.blank_layout).isShown());
		assertEquals("1", badge());
		Thread.sleep(2000); // NotificationReceiver takes one push per 2 s
		// The id the back-end gave the item, used to build the detail URL checked below.
		long b = police("征集盗窃案线索", "1");
		assertTrue(Phone.until(5000, () -> list.getAdapter().getCount() == 2));
		assertEquals("2", badge());
		// Reopened, the list comes from the stored items, newest first.
		menuItem(0);
		menuItem(1);
		ListView stored = (ListView) main.findViewById(R.id.view_policeinfo_listview);
		assertEquals("征集盗窃案线索", ((PoliceIntelligenceInfo) stored.getAdapter().getItem(0)).title);
		assertEquals("东江大桥夜间封闭施工", ((PoliceIntelligenceInfo) stored.getAdapter().getItem(1)).title);
		// Row 0 is the newer flag-1 item; opening it marks it read, so the badge drops from 2 to
		// 1.
		shadowOf(stored).performItemClick(0);
		Screens.idleFor(500);
		assertEquals("1", badge());
		// Closes the menu that badge() left open, so the detail view is on screen.
		main.showContent();
		Screens.idleFor(500);
		assertEquals(1, unread().size());
		WebView page = (WebView) main.findViewById(R.id.view_policeinfo_detail_webview);
		assertEquals(PAGE + b, shadowOf(page).getLastLoadedUrl());
		// Reads the page over HTTP from the local back-end to check it renders the item's title.
		assertTrue(get(PAGE + b).contains("征集盗窃案线索"));
		Button give = (Button) main.findViewById(R.id.view_policeinfo_detail_button);
		assertEquals("提供线索", give.getText().toString());
		give.performClick();
		Screens.idleFor(500);
		ViewClueInfo clue = (ViewClueInfo) main.getSupportFragmentManager().findFragmentByTag("ViewClueInfo");
		// The clue form is opened locked and as coming from the web page, with the item's type
		// name 协查通报 carried over as the clue's case type.
		assertTrue(clue.getArguments().getBoolean("ISLOCK") && clue.getArguments().getBoolean("ISWEB"));
		assertEquals("协查通报", ((Clue) clue.getArguments().getSerializable("CLUE")).caseTypeName);
		sendClueAndGoBack(clue, "昨晚见到两名可疑男子");
		assertTrue(page.isShown());
	}

	/** Sends a clue from the form the notice opened, then the form's back. */
	private void sendClueAndGoBack(ViewClueInfo form, String text) throws Exception {
		View v = form.getView();
		((EditText) v.findViewById(R.id.clue_description)).setText(text);
		v.findViewById(R.id.clue_commit_button).performClick();
		TextView title = (TextView) v.findViewById(R.id.clue_info_title);
		// The form's title turns to 上传成功 once the upload finishes; until polls for it in looper
		// steps with real sleeps for the upload thread.
		assertTrue(Phone.until(8000, () -> "上传成功".equals(title.getText().toString())));
		// The server's newest report for the user must be the clue just sent.
		assertEquals(text, ReportJobsTest.remesses(userId).getJSONObject(0).getString("remessExplain"));
		v.findViewById(R.id.view_home_clue_back).performClick();
		Screens.idleFor(500);
		assertFalse(form.isAdded());
	}

	@Test
	public void pushesAreStoredAndNotified() throws Exception {
		// A report's new status: its notice and the home screen's unread dot.
		long remess = Users.report(userId, "路口红绿灯坏了", 0);
		// Before any status change the home screen's unread dot is hidden.
		assertFalse(main.findViewById(R.id.unread_remess_count).isShown());
		// Changing the report's status on the back-end makes it push a status message to the user.
		Users.post("admin/status", new JSONObject().put("remessId", remess).put("status", "1"));
		assertTrue(Phone.until(5000, () -> notice() != null));
		assertEquals("您有报料状态更新了", text(Notification.EXTRA_TITLE));
		assertEquals("详情:路口红绿灯坏了", text(Notification.EXTRA_TEXT));
		assertTrue(main.findViewById(R.id.unread_remess_count).isShown());
		// A system message of type 6.
		clearNotices();
		Thread.sleep(2000);
		XmppServer.get().send(ACCOUNT, "系统消息", "{\"type\":\"INFO\",\"info\":{\"type\":\"6\",\"content\":\"今晚系统维护\"}}");
		assertTrue(Phone.until(5000, () -> notice() != null));
		assertEquals("系统消息", text(Notification.EXTRA_TITLE));
		assertEquals("今晚系统维护", text(Notification.EXTRA_TEXT));
		// A police-info item: stored unread, noticed; its notice opens the page, back goes to the list.
		clearNotices();
		Thread.sleep(2000);
		long id = police("寻找走失老人", "1");
		assertTrue(Phone.until(5000, () -> notice() != null));
		assertEquals("政策资讯", text(Notification.EXTRA_TITLE));
		assertEquals("寻找走失老人", text(Notification.EXTRA_TEXT));
		assertEquals(id, (long) unread().get(0).serverId);
		// The intent saved in the notice's PendingIntent is what a tap would send; building the
		// activity from it stands for the tap.
		Intent tap = shadowOf(notice().contentIntent).getSavedIntent();
		ActivityController<PoliceInfoDetailActivity> c = Robolectric.buildActivity(PoliceInfoDetailActivity.class, tap).setup();
		assertEquals(PAGE + id, shadowOf((WebView) c.get().findViewById(R.id.view_policeinfo_detail_webview)).getLastLoadedUrl());
		assertTrue(c.get().findViewById(R.id.view_policeinfo_detail_button).isShown());
		// Opening the detail page marks the item read.
		assertEquals(0, unread().size());
		c.get().findViewById(R.id.view_policeinfo_detail_button).performClick();
		Screens.idleFor(500);
		sendClueAndGoBack((ViewClueInfo) c.get().getSupportFragmentManager().findFragmentByTag("ViewClueInfo"), "老人在公园门口");
		assertTrue(c.get().findViewById(R.id.view_policeinfo_detail_webview).isShown());
		c.get().onBackPressed();
		Screens.idleFor(500);
		assertTrue(c.get().isFinishing());
		assertTrue(main.findViewById(R.id.view_policeinfo_listview).isShown());
	}

	@Test
	public void pushesWithAnotherKeyOrWithinTwoSecondsAreDropped() throws Exception {
		String msg = "{\"type\":\"INFO\",\"info\":{\"type\":\"6\",\"content\":\"维护\"}}";
		// Sent with an extra key argument the app does not accept, so no notice is posted.
		XmppServer.get().send(ACCOUNT, "0000", "系统消息", msg, "");
		// With a condition that is never true, waitFor simply lets 1 s pass.
		Screens.waitFor(1000, () -> false);
		assertEquals(null, notice());
		// The dropped one still counts as the last: one right after it is dropped too, one 2 s later shows.
		XmppServer.get().send(ACCOUNT, "系统消息", msg);
		Screens.waitFor(700, () -> false);
		assertEquals(null, notice());
		// Only after 2 s since the dropped push is a new one accepted.
		Thread.sleep(2000);
		XmppServer.get().send(ACCOUNT, "系统消息", msg);
		assertTrue(Phone.until(5000, () -> notice() != null));
	}

	/**
	 * Posts a police item through the admin endpoint and returns the new item's id from the
	 * reply's data field.
	 */
	private long police(String title, String flag) throws Exception {
		return Users.post("admin/policeinfo", new JSONObject().put("title", title).put("typeName", "协查通报").put("flag", flag)
				.put("content", title + "，详情见正文。")).getLong("data");
	}

	/**
	 * Opens the sliding menu and taps row i, idling after each step so the menu animation and the
	 * screen change run.
	 */
	private void menuItem(int i) {
		main.showMenu();
		Screens.idleFor(500);
		shadowOf((ListView) main.findViewById(R.id.behind_list_show)).performItemClick(i);
		Screens.idleFor(500);
	}

	/** The unread badge of the menu's police-info row. */
	private String badge() {
		main.showMenu();
		Screens.idleFor(500);
		ListView menu = (ListView) main.findViewById(R.id.behind_list_show);
		// The row's text minus the police-info title leaves only the badge count.
		return Screens.text(menu.getChildAt(1)).replace(main.getString(R.string.police_intelligence_info_title), "").trim();
	}

	private List<PoliceIntelligenceInfo> unread() {
		return new PoliceInfoDao(app).findAllUreadPoliceInfos();
	}

	/** The push notice (Notifier's one id). */
	private Notification notice() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(153512351);
	}

	private String text(String extra) {
		// String.valueOf turns a missing extra into "null" instead of throwing.
		return String.valueOf(notice().extras.getCharSequence(extra));
	}

	private void clearNotices() {
		((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter matches only at the input's start, so the single token is the whole
			// response body.
			return s.useDelimiter("\\A").next();
		}
	}
}
