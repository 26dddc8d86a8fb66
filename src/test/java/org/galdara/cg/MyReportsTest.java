/*
 * Checks the 我的报料 screens against the stub report server: the paged list with pull to refresh and
 * delete, search, and a report's detail with its attachments and edit. Each test starts the stub
 * servers, logs a user in through ReportJobsTest, creates reports on the server directly through
 * Users, and then drives the list from the home screen. The row helpers read the adapter wrapped
 * inside the list's header adapter. So positions given to tap and open count the pull header, with
 * 1 as the first row, while row indexes start at 0. What each action sent is read back with
 * ReportJobsTest.remess and remesses.
 */
package org.galdara.cg;

import static org.galdara.cg.ReportJobsTest.click;
import static org.galdara.cg.ReportJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import java.nio.file.Files;
import java.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.modules.home.remessrecord.RemessNearbyList;
import org.galdara.cg.view.SearchButton;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My reports jobs: the list, search, detail and edit. */
@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {

	/**
	 * This is the logged-in user's server id, set by myReports and reportDetailAndEdit and used to
	 * add more reports for that user.
	 */
	private long uid;

	@Before
	public void setUp() throws Exception {
		Phone.startServers();
		Users.reset();
	}

	@After
	public void tearDown() {
		Phone.stopServers();
	}

	/** Logs in a user who has sent n reports ("报料1".."报料n") and opens 我的报料 from the home screen. */
	private Activity myReports(MainActivity main, String mobile, int n) throws Exception {
		ReportJobsTest.loginAs(mobile);
		uid = App.logonUser.serverId;
		// Reports are made in order 1..n, so the list, newest first, begins with 报料n.
		for (int i = 1; i <= n; i++)
			Users.report(uid, "报料" + i, 0);
		click(main, R.id.view_home_button_text_alarm);
		Activity list = Phone.next(main);
		// Waits up to 2 s for the first page but does not assert it; callers check the rows
		// themselves.
		Screens.waitFor(2000, () -> rows(list(list)) > 0);
		return list;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.remess_record_list_XListView);
	}

	private static int rows(ListView l) {
		// Counts only the wrapped adapter's rows, leaving out the pull header and the footer.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Clue row(ListView l, int i) {
		return (Clue) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Taps the row at list position `position` (1 = first row, below the pull header). */
	private static void tap(ListView l, int position) {
		// getChildAt takes an on-screen index, so the list position is shifted by the first
		// visible position. The same position is passed as the row id.
		l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
		Screens.idle();
	}

	/** Taps the search field of 我的报料 (the phone's focus is on the view the window focused). */
	private static Activity search(Activity list) {
		// Hands the shadow activity the window's focused view as its current focus before the
		// search button is clicked.
		shadowOf(list).setCurrentFocus(list.getWindow().getDecorView().findFocus());
		click(list, R.id.SearchButton);
		return Phone.next(list);
	}

	/** Opens the report at list position `position` and waits for its server detail. */
	private static Activity open(Activity from, ListView l, int position) {
		tap(l, position);
		Activity detail = Phone.next(from);
		// The condition never holds, so this idles the full 3 s for the detail to come from the
		// server.
		Screens.waitFor(3000, () -> false);
		return detail;
	}

	@Test
	public void myReportsList() throws Exception {
		MainActivity main = Phone.startToMain();
		Activity act = myReports(main, "13900000001", 12);
		ListView list = list(act);
		// 12 reports, but the first page holds 10.
		assertEquals(10, rows(list));
		// Pull to refresh shows a new one on top; the footer loads the next page.
		Users.report(uid, "报料13", 0);
		long t = SystemClock.uptimeMillis();
		// A down, a 300 px downward move and an up at the same x make up the pull gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 350, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 350, 0));
		assertTrue(Screens.waitFor(3000, () -> "报料13".equals(row(list, 0).remessExplain)));
		// The pull's up event must not count as a tap on a row.
		assertNull("the pull opened no report", shadowOf(act).getNextStartedActivity());
		click(act, R.id.xlistview_footer_content);
		// The footer loads the remaining 3, so 10 + 3 = 13.
		assertTrue(Screens.waitFor(3000, () -> rows(list) == 13));
		// Delete the ticked one.
		click(act, R.id.view_setting_personal_info);
		// Position 1 is the first row, 报料13.
		tap(list, 1);
		Screens.idle();
		click(act, R.id.delete_layout);
		assertTrue(Screens.waitFor(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// With 报料13 gone, the list reloads to 10 rows topped by 报料12, and the server holds the
		// same.
		assertTrue(Screens.waitFor(3000, () -> "报料12".equals(row(list, 0).remessExplain)));
		assertEquals("报料12", ReportJobsTest.remesses(App.logonUser.serverId).getJSONObject(0).getString("remessExplain"));
		assertEquals(10, rows(list));
		// A second delete (ticked, unticked, ticked again, scrolled down and back) removes the second row alone.
		click(act, R.id.view_setting_personal_info);
		// Three taps leave row 2 ticked. The scrolls then push rows off screen and back, so the
		// tick must outlast view reuse.
		tap(list, 2);
		tap(list, 2);
		tap(list, 2);
		for (int i = 0; i < 100; i++)
			list.scrollListBy(10);
		Screens.idle();
		for (int i = 0; i < 100; i++)
			list.scrollListBy(-10);
		Screens.idle();
		click(act, R.id.delete_layout);
		assertTrue(Screens.waitFor(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// Row 2 was 报料11; after its delete, 报料10 takes index 1.
		assertTrue(Screens.waitFor(3000, () -> "报料10".equals(row(list, 1).remessExplain)));
		JSONArray left = ReportJobsTest.remesses(App.logonUser.serverId);
		assertEquals("报料12 报料10", left.getJSONObject(0).getString("remessExplain") + " "
				+ left.getJSONObject(1).getString("remessExplain"));
		// A report the server no longer holds is not reported deleted.
		Users.call("GET", "services/manaremess/deleteRemess/" + row(list, 0).serverId + "/over", null);
		// Toasts are reset so that the null check below sees only what this delete shows.
		ShadowToast.reset();
		click(act, R.id.view_setting_personal_info);
		tap(list, 1);
		click(act, R.id.delete_layout);
		Screens.waitFor(1000, () -> false);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMyReports() throws Exception {
		MainActivity main = Phone.startToMain();
		Activity act = myReports(main, "13900000002", 12);
		// Another user's report matches too, but is not this user's.
		Users.report(Users.register("13900000012", "secret", "别人"), "报料1别人", 0);
		Activity search = search(act);
		InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue("keyboard shown", Screens.waitFor(1000, () -> shadowOf(keyboard).isSoftInputVisible()));
		SearchButton sb = (SearchButton) search.findViewById(R.id.SearchButton);
		sb.search_content.setText("报料1");
		sb.search_content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(R.id.remess_nearby_XListView);
		// 报料1, 报料10, 报料11 and 报料12 match the key. 报料2 to 报料9 and the other user's report do not,
		// which gives 4 rows.
		assertTrue(Screens.waitFor(3000, () -> rows(list) == 4));
		assertEquals("报料12", row(list, 0).remessExplain);
		assertEquals("报料1", row(list, 3).remessExplain);
		// Position 4 is row index 3, 报料1, because position 1 is the first row below the header.
		Activity detail = open(search, list, 4);
		assertEquals("报料1", text(detail, R.id.remess_my_detail_explain));
	}

	@Test
	public void reportDetailAndEdit() throws Exception {
		MainActivity main = Phone.startToMain();
		ReportJobsTest.loginAs("13900000003");
		uid = App.logonUser.serverId;
		long rid = ReportJobsTest.report(uid, "路灯损坏", ReportJobsTest.picture("lamp.png", 40, 30));
		byte[] thumb = Files.readAllBytes(ReportJobsTest.picture("thumb.png", 32, 24).toPath());
		// Adds a second file, clip.mp4 with type 1 and a thumbnail picture, to the report; data is
		// the new file's id.
		long vid = Users.post("services/manaremess/uploadManaFile", new JSONObject().put("fileName", "clip.mp4").put("type", 1)
				.put("serverRemessId", rid).put("base64String", Base64.getEncoder().encodeToString(thumb))).getLong("data");
		// Sends 4 bytes as that file's content, addressed by the id just returned.
		Users.call("PUT", "services/manaremess/uploadManaFileBreakPoint/1/0/" + vid + "/4/over", new byte[] { 1, 2, 3, 4 });
		// Sets the report's status and officer code on the server so the detail has them to show.
		Users.post("admin/status", new JSONObject().put("remessId", rid).put("status", "1").put("legalCode", "A01"));
		click(main, R.id.view_home_button_text_alarm);
		Activity act = Phone.next(main);
		Screens.waitFor(2000, () -> rows(list(act)) > 0);
		// Opened a second time (on a phone used by touch), the detail comes from the cache.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		open(act, list(act), 1);
		Activity detail = open(act, list(act), 1);
		assertEquals("报料类型：市容环境", text(detail, R.id.remess_my_detail_remess_type));
		assertEquals("处理状态：已受理", text(detail, R.id.remess_status_text));
		assertEquals("执法人员编号：A01", text(detail, R.id.legal_code_text));
		GridView grid = (GridView) detail.findViewById(R.id.attachment_gridview);
		// The picture and the video make 2 attachments.
		assertEquals(2, grid.getAdapter().getCount());
		// The video (first) plays.
		shadowOf(grid).performItemClick(0);
		Activity player = Phone.next(detail);
		assertTrue(shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath().endsWith("/img/clipmp4"));
		click(detail, R.id.remess_my_detail_find_nearby);
		assertEquals(RemessNearbyList.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Edit: delete the picture (long press, then tap), add a photo, change the text.
		click(detail, R.id.remess_edit_tv);
		GridView edit = (GridView) detail.findViewById(R.id.attachment_gridview_edit);
		assertTrue(edit.isShown());
		// The long press puts the edit grid in delete mode. The tap on the same item 1, the
		// picture, then deletes it on the server.
		edit.getOnItemLongClickListener().onItemLongClick(edit, edit.getChildAt(1), 1, 1);
		shadowOf(edit).performItemClick(1);
		assertTrue(Screens.waitFor(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		click(detail, R.id.add_attachment_layout);
		ReportJobsTest.popup(R.id.select_from_take_photo);
		ReportJobsTest.shoot(detail);
		((EditText) detail.findViewById(R.id.my_remess_discription)).setText("路灯损坏，已修好一半");
		click(detail, R.id.remess_submit_tv);
		assertTrue(Screens.waitFor(8000, () -> detail.isFinishing()));
		JSONObject sent = ReportJobsTest.remess(rid);
		assertEquals("路灯损坏，已修好一半", sent.getJSONObject("manaRemess").getString("remessExplain"));
		// 2 counts the video that was kept plus the new photo.
		assertEquals(2, sent.getJSONObject("manaRemess").getInt("remessCount"));
		JSONArray files = sent.getJSONArray("remessFileInfoList");
		assertEquals(2, files.length());
		assertEquals("clip.mp4", files.getJSONObject(0).getString("fileName"));
		assertTrue(files.getJSONObject(1).getString("fileName").endsWith(".jpg"));
		// Again: a photo added and deleted again is not sent; with the video deleted the text goes alone.
		Activity again = open(act, list(act), 1);
		click(again, R.id.remess_edit_tv);
		click(again, R.id.add_attachment_layout);
		ReportJobsTest.popup(R.id.select_from_take_photo);
		ReportJobsTest.shoot(again);
		GridView grid2 = (GridView) again.findViewById(R.id.attachment_gridview_edit);
		// Index 2 is the photo just shot. A long press and then a tap drop it before it is ever
		// sent.
		grid2.getOnItemLongClickListener().onItemLongClick(grid2, grid2.getChildAt(2), 2, 2);
		shadowOf(grid2).performItemClick(2);
		// Reset so that the toast checked next comes from deleting the video at index 0.
		ShadowToast.reset();
		shadowOf(grid2).performItemClick(0);
		assertTrue(Screens.waitFor(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) again.findViewById(R.id.my_remess_discription)).setText("路灯已修好");
		click(again, R.id.remess_submit_tv);
		assertTrue(Screens.waitFor(8000, () -> again.isFinishing()));
		sent = ReportJobsTest.remess(rid);
		assertEquals("路灯已修好", sent.getJSONObject("manaRemess").getString("remessExplain"));
		// Only the photo from the first edit is left on the server.
		assertEquals(1, sent.getJSONArray("remessFileInfoList").length());
		// Opened twice more, the cached detail shows only the attachment that is left.
		open(act, list(act), 1);
		// After one more open, the second open's grid shows that single attachment.
		assertEquals(1, ((GridView) open(act, list(act), 1).findViewById(R.id.attachment_gridview)).getAdapter().getCount());
	}

	@Test
	public void myReportsChecks() throws Exception {
		MainActivity main = Phone.startToMain();
		Activity act = myReports(main, "13900000004", 1);
		Activity detail = open(act, list(act), 1);
		click(detail, R.id.remess_edit_tv);
		click(detail, R.id.remess_submit_tv);
		// Submitting with nothing changed is refused with a toast.
		assertEquals("尚未编辑任何内容", ShadowToast.getTextOfLatestToast());
		Activity search = search(act);
		((SearchButton) search.findViewById(R.id.SearchButton)).search_content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
	}
}
