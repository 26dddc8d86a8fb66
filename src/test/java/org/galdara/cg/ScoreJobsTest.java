/*
 * Robolectric tests for the score ranking, another user's score page, the nearby-report list and
 * detail with likes, the share buttons, the phone-book invite screen and the my-score page. Each
 * test resets the users and starts the local servers, and each stops them afterwards. It then
 * seeds accounts and reports through Users, drives the screens by menu position or direct intent,
 * and polls with Screens.waitFor because lists fill from background requests. Results are checked
 * both on screen, through the unwrapped list adapters and the text helpers, and on the server
 * through praiseCount or Users.post.
 */
package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.galdara.cg.modules.home.remessrecord.RemessNearbyDetail;
import org.galdara.cg.modules.home.remessrecord.RemessNearbyList;
import org.galdara.cg.modules.setting.MyScore;
import org.galdara.cg.modules.setting.ScoreRankingDetail;
import org.galdara.cg.view.listview.XListView;

/** Score ranking, another user's score and reports, nearby reports with like, sharing, my score. */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest {

	/**
	 * Set by openMenu or by a test itself, and read by the helpers that look views up on the main
	 * screen.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Clears the users before the servers start, so account numbers registered in one test
		// never collide with another test's.
		Users.reset();
		Phone.startServers();
	}

	@After
	public void tearDown() {
		Phone.stopServers();
	}

	/** Logs account in on a started app and opens menu item `item`. */
	private void openMenu(String account, String password, int item) {
		// Starts the app, logs in, opens the sliding menu and clicks position item of its list;
		// each half-second idle lets the menu animation and the opened page settle before the next
		// step.
		main = Phone.startToMain();
		Users.login(main, account, password);
		main.showMenu();
		Screens.idleFor(500);
		shadowOf((ListView) main.findViewById(R.id.behind_list_show)).performItemClick(item);
		Screens.idleFor(500);
	}

	@Test
	public void scoreRankingPagesByTenAndRefreshes() throws Exception {
		// 12 users, user i with score 30 * i: the ranking shows the highest first, with the level of each score.
		for (int i = 0; i < 12; i++) {
			// Accounts run from 13900000000 to 13900000011, since %04d pads i to four digits; user
			// 0 files no report and so keeps score 0, which places it last.
			long id = Users.register(String.format("1390000%04d", i), "secret" + i, "用户" + i);
			if (i > 0)
				Users.report(id, "报料" + i, 30 * i);
		}
		// Menu position 2 is the ranking page.
		openMenu("13900000000", "secret0", 2);
		XListView list = (XListView) main.findViewById(R.id.score_ranking_list_XListView);
		ListAdapter ranking = wrapped(list);
		// The first page holds 10 of the 12 users: the scores run 330 (i = 11) down by 30, so row
		// 0 has 330 and row 9 has 330 - 9 * 30 = 60.
		assertTrue(Screens.waitFor(5000, () -> ranking.getCount() == 10));
		String first = rowText(ranking, 0, list), tenth = rowText(ranking, 9, list);
		assertTrue(first, first.contains("330") && first.contains("王者"));
		assertTrue(tenth, tenth.contains("NO.10") && tenth.contains("60") && tenth.contains("黄金用户"));
		// "load more" under the list asks for the next page: the last two users.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The second page adds user 1 with 30 and user 0 with 0, so row 11 is the last user, at
		// NO.12.
		assertTrue(Screens.waitFor(5000, () -> ranking.getCount() == 12));
		String last = rowText(ranking, 11, list);
		assertTrue(last, last.contains("NO.12") && last.contains("黄铜用户"));
		// Pulling the list down reloads the first page.
		pullDown(list);
		// The count drops back to 10 because the pull replaces the two loaded pages with the first
		// page alone.
		assertTrue(Screens.waitFor(5000, () -> ranking.getCount() == 10));
	}

	@Test
	public void anotherUsersScoreReportsAndLike() throws Exception {
		long owner = Users.register("13900000101", "secret1", "李四");
		Users.report(owner, "路边堆放垃圾", 80);
		// Total for the owner is 80 + 40 = 120, and the viewer has none, so the ranking holds two
		// users.
		long pic = Users.report(owner, "井盖缺失", 40);
		Users.picture(pic, "well.jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		long viewer = Users.register("13900000102", "secret2", "王五");
		openMenu("13900000102", "secret2", 2);
		XListView list = (XListView) main.findViewById(R.id.score_ranking_list_XListView);
		assertTrue(Screens.waitFor(5000, () -> wrapped(list).getCount() == 2));
		// The position is counted in the ListView's own adapter, which wraps the data rows with
		// the XListView's header and footer views, not in the unwrapped data adapter.
		shadowOf(list).performItemClick(1);
		Activity detail = Phone.next(main);
		assertTrue(detail instanceof ScoreRankingDetail);
		XListView reports = (XListView) detail.findViewById(R.id.score_ranking_detail_XListView);
		ListAdapter a = wrapped(reports);
		assertTrue(Screens.waitFor(5000, () -> a.getCount() == 2
				&& ((TextView) detail.findViewById(R.id.setting_my_score_text)).getText().length() > 0));
		String head = Screens.text(detail);
		assertTrue(head, head.contains("李四") && head.contains("120积分") && head.contains("白金用户"));
		// Newest report first, with its picture; a tap on the like count likes it on the server.
		View row = a.getView(0, null, reports);
		assertTrue(text(row).contains("井盖缺失"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.grid_layout).getVisibility());
		TextView like = (TextView) row.findViewById(R.id.score_ranking_detail_item_praise_count);
		like.performClick();
		// The like count changes on screen at once, before the server has answered; the server
		// side is checked on the next line by polling.
		assertEquals("1", like.getText().toString());
		assertTrue(Screens.waitFor(5000, () -> praiseCount(pic, viewer) == 1));
	}

	@Test
	public void nearbyReportDetailAndLike() throws Exception {
		long owner = Users.register("13900000201", "secret1", "赵六");
		long near = Users.report(owner, "路灯不亮", 20);
		long viewer = Users.register("13900000202", "secret2", "钱七");
		main = Phone.startToMain();
		Users.login(main, "13900000202", "secret2");
		// "查看附近" on a report's detail page, or "more" under the recommendations, opens the nearby list.
		main.startActivity(new Intent(main, RemessNearbyList.class));
		Activity nearby = Phone.next(main);
		XListView list = (XListView) nearby.findViewById(R.id.remess_nearby_XListView);
		assertTrue(Screens.waitFor(5000, () -> wrapped(list).getCount() == 1));
		String row = rowText(wrapped(list), 0, list);
		assertTrue(row, row.contains("赵六") && row.contains("路灯不亮") && row.contains("赞0"));
		shadowOf(list).performItemClick(1);
		// The report travels in the intent's extras, copied as a phone copies them (not shared with the list).
		Intent opened = shadowOf(nearby).getNextStartedActivity();
		// Writing the intent to a Parcel and reading it back gives the detail activity its own
		// copies of the extras. Changes the detail makes cannot then reach the list's objects, so
		// the row update checked at the end must come through the activity result.
		Parcel p = Parcel.obtain();
		opened.writeToParcel(p, 0);
		p.setDataPosition(0);
		Activity detail = Robolectric.buildActivity(RemessNearbyDetail.class, Intent.CREATOR.createFromParcel(p)).setup().get();
		TextView score = (TextView) detail.findViewById(R.id.remess_nearby_detail_score);
		assertTrue(Screens.waitFor(5000, () -> score.getText().toString().equals("20积分")));
		TextView like = (TextView) detail.findViewById(R.id.score_ranking_detail_item_praise_count);
		like.performClick();
		assertTrue(Screens.waitFor(5000, () -> like.getText().toString().equals("1")));
		// Not polled: the label only reads "1" once the detail has its answer, so the server
		// already holds the like.
		assertEquals(1, praiseCount(near, viewer));
		// Back on the list, the row counts the like.
		detail.finish();
		// Hands the detail's result code and intent back to the list as if the detail returned,
		// and the list is expected to repaint its row from that result.
		shadowOf(nearby).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(rowText(wrapped(list), 0, list).contains("赞1"));
	}

	@Test
	public void shareButtonsReachShareSdk() {
		// No login is needed: position 3 of the menu is the invite page that carries the share
		// buttons.
		main = Phone.startToMain();
		main.showMenu();
		Screens.idleFor(500);
		shadowOf((ListView) main.findViewById(R.id.behind_list_show)).performItemClick(3);
		Screens.idleFor(500);
		for (int id : new int[] { R.id.invitefriends_qq_to_btn, R.id.invitefriends_qzone_btn, R.id.invitefriends_weixin_friend_btn,
				R.id.invitefriends_circle_friends_btn, R.id.invitefriends_weibo_btn })
			main.findViewById(id).performClick();
		// Each button is expected to log one message under the tag ShareSDK, so five clicks give
		// five messages. Each message must name its platform followed by a colon, and the first
		// carries the app's download link.
		List<String> shared = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ShareSDK"))
			shared.add(l.msg);
		assertEquals(shared.toString(), 5, shared.size());
		for (String p : new String[] { "QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo" })
			assertTrue(shared.toString(), shared.toString().contains(p + ":"));
		assertTrue(shared.get(0), shared.get(0).contains(main.getString(R.string.down_url)));
	}

	/** 通讯录好友: the phone's contacts with their states; a user is added as a friend, another invited by SMS. */
	@Test
	public void phoneBookAddsAndInvitesFriends() throws Exception {
		Users.register("13900000401", "secret1", "周九");
		Users.register("13900000402", "secret2", "吴十");
		// Serves the contacts authority from a stub whose rows are built for whatever projection
		// the app asks. Name goes first and number second, so the app's projection must list them
		// in that order. The second number holds spaces, which the list is expected to show
		// stripped.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(p);
				c.addRow(new Object[] { "吴十", "13900000402" });
				c.addRow(new Object[] { "郑十一", "139 0000 0403" });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		openMenu("13900000401", "secret1", 3);
		main.findViewById(R.id.invitefriends_book_btn).performClick();
		Screens.idleFor(500);
		ListView list = (ListView) main.findViewById(R.id.invite_friends_book_listview);
		// The first contact is a registered user and offers "添加"; the second is not, and offers
		// "邀请".
		assertTrue(Screens.waitFor(5000, () -> Screens.text(list).equals("吴十\n13900000402\n添加\n郑十一\n13900000403\n邀请\n")));
		// refused by the back-end (it does not know this user): the row stays to add
		Long me = App.logonUser.serverId;
		// A server id of -1 makes the add request fail; the real id is kept in me and restored
		// afterwards so the second attempt can succeed.
		App.logonUser.serverId = -1L;
		list.getChildAt(0).findViewById(R.id.view_addressbook_mobilephone_item_button).performClick();
		assertTrue(Screens.waitFor(5000, () -> "添加好友失败 ".equals(ShadowToast.getTextOfLatestToast())));
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		Screens.idle();
		assertEquals("吴十\n13900000402\n添加\n郑十一\n13900000403\n邀请\n", Screens.text(list));
		App.logonUser.serverId = me;
		list.getChildAt(0).findViewById(R.id.view_addressbook_mobilephone_item_button).performClick();
		assertTrue(Screens.waitFor(5000, () -> "添加好友成功 ".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject book = new JSONObject().put("account", "13900000401")
				.put("userList", new JSONArray().put(new JSONObject().put("account", "13900000402")));
		// Asks the back-end for the states of this account's book entry; after the add, the first
		// entry's isPeople is expected to read 2.
		assertEquals(2, Users.post("services/addressBook/addAddressBook", book).getJSONArray("data").getJSONObject(0).getInt("isPeople"));
		list.getChildAt(1).findViewById(R.id.view_addressbook_mobilephone_item_button).performClick();
		// The invite button for the unregistered contact is expected to open an SMS to that number
		// with the download link in the body.
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:13900000403", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(main.getString(R.string.down_url)));
		main.findViewById(R.id.layTop_back).performClick();
		Screens.idleFor(500);
		assertTrue(main.findViewById(R.id.invitefriends_book_btn).isShown());
		// opened again: the contacts read afresh, with the back-end's states
		main.findViewById(R.id.invitefriends_book_btn).performClick();
		Screens.idleFor(500);
		ListView again = (ListView) main.findViewById(R.id.invite_friends_book_listview);
		// On reopening, the list is rebuilt from the contacts and the back-end's states, so the
		// added user now reads "已添加".
		assertTrue(Screens.waitFor(5000, () -> Screens.text(again).equals("吴十\n13900000402\n已添加\n郑十一\n13900000403\n邀请\n")));
	}

	@Test
	public void myScoreFromPersonalCentre() throws Exception {
		long id = Users.register("13900000301", "secret1", "孙八");
		Users.report(id, "占道经营", 60);
		main = Phone.startToMain();
		Users.login(main, "13900000301", "secret1");
		main.showMenu();
		Screens.idleFor(500);
		main.findViewById(R.id.personal).performClick();
		Screens.idleFor(500);
		main.findViewById(R.id.personal_info_setting_score).performClick();
		Activity score = Phone.next(main);
		assertTrue(score instanceof MyScore);
		TextView text = (TextView) score.findViewById(R.id.setting_my_score_text);
		// A 60-point report gives the text "60积分" and a progress value of 60.
		assertTrue(Screens.waitFor(5000, () -> text.getText().toString().equals("60积分")));
		assertEquals(60, ((ProgressBar) score.findViewById(R.id.progress)).getProgress());
	}

	/**
	 * Reads the like count of report remessId as seen by user viewer from the server's JSON, under
	 * msg, data and manaRemess. Any failure is rethrown unchecked so the call fits inside the
	 * BooleanSupplier lambdas given to waitFor.
	 */
	private static int praiseCount(long remessId, long viewer) {
		try {
			return Users.call("GET", "services/manaremess/getRemessById/" + remessId + "/" + viewer + "/over", null)
					.getJSONObject("msg").getJSONObject("data").getJSONObject("manaRemess").getInt("praiseCount");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * XListView's adapter wraps the data adapter with header and footer views; the data adapter's
	 * count and positions hold only the rows loaded from the server.
	 */
	private static ListAdapter wrapped(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh row view for position i without attaching it, so its text reflects the
	 * adapter's current data even when nothing was laid out.
	 */
	private static String rowText(ListAdapter a, int i, ListView parent) {
		return text(a.getView(i, null, parent));
	}

	/** The texts of the visible text views of a list row that is not attached to the window. */
	private static String text(View v) {
		// Uses getVisibility rather than isShown, which would be false for every view of a
		// detached row.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(ListView list) {
		// All events share the down time t, and each move is stamped t + y, so the event times
		// rise: down at y 50, then eight moves from y 100 to 450 in steps of 50, then up at 450
		// after 500 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 450; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}
}
