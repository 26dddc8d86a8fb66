/*
 * Runs the home screen and report-publishing flows end to end against the local back-end, checking
 * both the screens and what the server stored. Each test restarts the servers and resets users,
 * opens the app with Phone.startToMain (or the launcher alone), then logs in a registered user by
 * mobile number. Screens are driven by clicking views; activities the app starts are opened with
 * Phone.next and their results delivered back by hand with returnResult. The gallery, camera
 * pictures and video decoding are faked with Robolectric shadows and generated PNG files. remess
 * and remesses read the server's records and are package-visible, so PoliceInfoJobsTest uses
 * remesses too.
 */
package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.modules.home.SelectCityActivity;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.SharedPreferencesUtils;
import org.galdara.cg.view.SearchButton;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.CgServer;

/** Home and publishing jobs: home buttons and badges, city, publish a clue, quick photo, video, images. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	@Before
	public void setUp() throws Exception {
		// Servers first, so the user reset runs against a running back-end.
		Phone.startServers();
		Users.reset();
	}

	@After
	public void tearDown() {
		Phone.stopServers();
	}

	/** The report's server record (getRemessById: manaRemess, remessFileInfoList, remessToStatusInfoList). */
	static JSONObject remess(Object id) throws Exception {
		// Calls getRemessById with the report id and unwraps msg.data, the object holding
		// manaRemess and the two lists.
		return Users.call("GET", "services/manaremess/getRemessById/" + id + "/0/over", null).getJSONObject("msg").getJSONObject("data");
	}

	/** The user's reports on the server, newest first. */
	static JSONArray remesses(long userId) throws Exception {
		// Lists the user's reports starting from last id 0; index 0 of the data array is the
		// report sent most recently.
		return Users.call("GET", "services/manaremess/findRemessesByLastId/0/" + userId + "/over", null).getJSONArray("data");
	}

	/** A user registered on the back-end, logged in as LoginFragment leaves him. */
	static void loginAs(String mobile) throws Exception {
		// Password is always "secret" and the display name takes the digits after the seventh, so
		// 13800000002 becomes 用户0002.
		Users.register(mobile, "secret", "用户" + mobile.substring(7));
		Users.login(App.getContext(), mobile, "secret");
	}

	/** A report of this user with these pictures on the back-end; returns its id. */
	static long report(long userId, String text, File... pics) throws Exception {
		// The report is created first with type argument 0, then each picture uploaded under its
		// file name with all its bytes.
		long id = Users.report(userId, text, 0);
		for (File f : pics)
			Users.picture(id, f.getName(), Files.readAllBytes(f.toPath()));
		return id;
	}

	/** Hands the result that `child` finished with back to `parent`, which started it. */
	static void returnResult(Activity child, Activity parent) {
		// The child must already have finished; its recorded result code and intent go to the
		// parent's onActivityResult, matched by the intent the child was started with, and the
		// idle runs what the parent posts.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Screens.idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// 300 ms of looper time lets the work a click posts run before the next step.
		Screens.idleFor(300);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the item with this id in the popup window showing last. */
	static void popup(int id) {
		// Taps inside the popup the application showed last, which is the one the previous click
		// opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		Screens.idleFor(300);
	}

	/** The phone's gallery: the media store lists these files. */
	static void gallery(String... paths) {
		// Answers every media-store query with one DATA column listing these paths in order; the
		// picker's grid shows them after its camera cell, so position 1 is the first path.
		// Inserts, updates and deletes do nothing.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String f : paths)
					c.addRow(new Object[] { f });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/** A PNG of noise in the phone's DCIM folder (320 x 480 is 460 KB: five upload chunks). */
	static File picture(String name, int w, int h) throws Exception {
		// The seed is the pixel count, 320 x 480 = 153600, so the same size always gives the same
		// noise; random noise keeps PNG compression from shrinking the file.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(w * h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, r.nextInt());
		// The DCIM folder may not exist yet in the test's external storage, hence mkdirs.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The phone's media decoder knows this video: its size, length, a frame for thumbnails, playback. */
	static void decodes(File video) {
		String p = video.getPath();
		// A 320 x 240 clip of 2000 ms; the frame is registered at 1,000,000 µs, one second in, and
		// the player is told of a 2000 ms length with no preparation delay.
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(p, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Home "我要报料", then the first type (泥头车辆): the compose screen. */
	static void compose(MainActivity main) {
		// The type list has eight entries and entry 0 opens the compose screen; after a second the
		// location field shows the address the location lookup returns in this setup.
		click(main, R.id.view_home_button_clue);
		ListView types = (ListView) main.findViewById(R.id.remess_type_select_ListView);
		assertEquals(8, types.getAdapter().getCount());
		shadowOf(types).performItemClick(0);
		Screens.idleFor(1000);
		assertEquals("广东省惠州市惠阳区淡水开城大道中88号", text(main, R.id.clue_location));
	}

	/** Picks the gallery pictures at these grid positions (0 is the camera cell) for the screen that opened the picker. */
	static void pick(Activity from, int... positions) {
		// Phone.next opens the picker the screen started; positions are tapped in order, commit
		// finishes the picker, and its result goes back to the screen.
		Activity picker = Phone.next(from);
		for (int p : positions)
			shadowOf((GridView) picker.findViewById(R.id.grid)).performItemClick(p);
		click(picker, R.id.commit);
		returnResult(picker, from);
	}

	/** Takes a photo with the camera screen that `from` opened. */
	static void shoot(Activity from) {
		Activity camera = Phone.next(from);
		click(camera, R.id.takePic);
		returnResult(camera, from);
	}

	static void submit(MainActivity main, String description) {
		((EditText) main.findViewById(R.id.clue_description)).setText(description);
		click(main, R.id.clue_commit_button);
		// Waits up to 15 s for the upload to succeed, then lets 2.5 s pass so the success screen
		// and its recommendations settle.
		assertTrue(Screens.waitFor(15000, () -> "上传成功".equals(text(main, R.id.clue_info_title))));
		Screens.idleFor(2500);
	}

	/**
	 * The home buttons that need a user, and the unread badges. Each button's screen is opened from
	 * home by its job's test (publish, quick photo, my reports, shake, map query, city).
	 */
	@Test
	public void homeButtonsNeedAUserAndShowBadges() throws Exception {
		MainActivity main = Phone.startToMain();
		// Without a logged-in user the button only shows a toast and adds the login fragment
		// tagged LoginActivity.
		click(main, R.id.view_home_button_text_alarm);
		assertEquals("您尚未登录，请先登录...", ShadowToast.getTextOfLatestToast());
		Fragment login = main.getSupportFragmentManager().findFragmentByTag("LoginActivity");
		assertTrue(login != null && login.isAdded());
		main.toHome();
		Screens.idleFor(1000);
		// The badges, as a status push and a police-info push leave them (Notifier).
		SharedPreferencesUtils.WriteSharedPreferences("session", "unread_count", 1);
		main.sendBroadcast(new Intent("android.intent.action.InfoReceiver").putExtra("MESSAGE_TYPE", Constants.JQ));
		Screens.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.jq_red_mark).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_remess_count).getVisibility());
	}

	@Test
	public void chooseCity() {
		MainActivity main = Phone.startToMain();
		click(main, R.id.current_location);
		SelectCityActivity city = (SelectCityActivity) Phone.next(main);
		assertEquals("惠州市", text(city, R.id.current_location));
		ListView list = (ListView) city.findViewById(R.id.friend_list);
		assertEquals("热门城市", ((SelectCityActivity.City) list.getItemAtPosition(0)).letter);
		View bar = city.findViewById(R.id.right_letter);
		long t = SystemClock.uptimeMillis();
		// 8.5/27 of the bar's height is the middle of the ninth of 27 equal slots; the list is
		// then expected to jump to the H section.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 8.5f / 27, 0));
		Screens.idle();
		assertEquals("H", ((SelectCityActivity.City) list.getItemAtPosition(list.getFirstVisiblePosition())).letter);
		((SearchButton) city.findViewById(R.id.SearchButton)).search_content.setText("杭");
		Screens.idle();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		returnResult(city, main);
		assertEquals("杭州", text(main, R.id.current_location));
		// The choice is kept in the city_pref preferences, not only on screen.
		assertEquals("杭州", SharedPreferencesUtils.getValueByName("city_pref", "city", 0));
	}

	@Test
	public void publishClue() throws Exception {
		// Another user's earlier report, so the recommendations after sending have one to show.
		report(Users.register("13800000009", "secret", "李四"), "井盖丢失");
		File big = picture("big.png", 320, 480), small = picture("small.png", 40, 40);
		gallery(big.getPath(), small.getPath());
		MainActivity main = Phone.startToMain();
		loginAs("13800000002");
		compose(main);
		click(main, R.id.add_attachment_btn);
		popup(R.id.select_media_photo);
		// Positions 1 and 2 are big.png and small.png, in the order the gallery lists them.
		pick(main, 1, 2);
		submit(main, "路口井盖丢失");
		JSONObject sent = remesses(App.logonUser.serverId).getJSONObject(0);
		assertEquals("追踪码：" + sent.getString("remessRandomCode"), text(main, R.id.track_code_text));
		// The upload area starting below the title means the title is not covered.
		assertTrue("title shown", main.findViewById(R.id.upload_layout).getTop() >= main.findViewById(R.id.title_clue).getBottom());
		assertEquals("路口井盖丢失", sent.getString("remessExplain"));
		// The first type in the list is sent as NTCL.
		assertEquals("NTCL", sent.getString("remessType"));
		JSONArray files = remess(sent.getString("id")).getJSONArray("remessFileInfoList");
		assertEquals(2, files.length());
		long a = files.getJSONObject(0).getLong("fileSize"), b = files.getJSONObject(1).getLong("fileSize");
		// The server may list the files in either order, so the check uses their sum and the
		// larger size.
		assertEquals(big.length() + small.length(), a + b);
		assertEquals(big.length(), Math.max(a, b));
		// The recommendations: the other user's report nearby.
		assertTrue(Screens.text(main).contains("井盖丢失"));
	}

	/** Back from the type list to home; a report without attachments ends on its success screen. */
	@Test
	public void textOnlyReport() throws Exception {
		MainActivity main = Phone.startToMain();
		loginAs("13800000007");
		click(main, R.id.view_home_button_clue);
		// The type list's back button returns to home before the compose flow is entered properly.
		click(main, R.id.view_setting_personal_info_duty_back);
		assertTrue(main.findViewById(R.id.view_home_button_clue).isShown());
		compose(main);
		submit(main, "路面塌陷");
		assertTrue(main.findViewById(R.id.success_tips).isShown());
		assertEquals("追踪码：" + remesses(App.logonUser.serverId).getJSONObject(0).getString("remessRandomCode"),
				text(main, R.id.track_code_text));
		assertTrue(main.findViewById(R.id.multistate_view).isShown());
	}

	/** A report the back-end refuses (it does not know the user) ends in 重新提交, not in a dialog left open. */
	@Test
	public void refusedReportCanBeSentAgain() throws Exception {
		MainActivity main = Phone.startToMain();
		loginAs("13800000008");
		// A server id the back-end does not know, so it refuses the report.
		App.logonUser.serverId = -1L;
		compose(main);
		((EditText) main.findViewById(R.id.clue_description)).setText("路面塌陷");
		click(main, R.id.clue_commit_button);
		assertTrue(Screens.waitFor(8000, () -> "服务器正在开小差，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("重新提交", text(main, R.id.clue_commit_button));
	}

	@Test
	public void publishChecks() throws Exception {
		// Nine tiny pictures: picking all nine fills the attachment limit.
		String[] pics = new String[9];
		for (int i = 0; i < 9; i++)
			pics[i] = picture("p" + i + ".png", 8, 8).getPath();
		gallery(pics);
		MainActivity main = Phone.startToMain();
		loginAs("13800000005");
		compose(main);
		click(main, R.id.clue_commit_button);
		assertEquals("请输入报料内容", ShadowToast.getTextOfLatestToast());
		click(main, R.id.add_attachment_btn);
		popup(R.id.select_media_photo);
		pick(main, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		// With nine attachments the add cell is grid position 9; tapping it gives the limit toast
		// instead of the picker.
		shadowOf((GridView) main.findViewById(R.id.add_attachment_gridview)).performItemClick(9);
		assertEquals("最多添加9个附件!", ShadowToast.getTextOfLatestToast());
		// Relocating, and sent before the address is back; 重新获取 brings it back.
		((EditText) main.findViewById(R.id.clue_description)).setText("占道摆卖");
		// Tapping the location starts a new lookup and clears the address, so the commit right
		// after asks for confirmation.
		main.findViewById(R.id.clue_location).performClick();
		click(main, R.id.clue_commit_button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前未获取到您的地理位置，是否确认提交？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertEquals("广东省惠州市惠阳区淡水开城大道中88号", text(main, R.id.clue_location));
		main.findViewById(R.id.clue_location).performClick();
		click(main, R.id.clue_commit_button);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// Submitted anyway while the server is down: kept on the phone for a later try.
		CgServer.stop();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(8000, () -> "服务器正在开小差，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("重新提交", text(main, R.id.clue_commit_button));
		List<Clue> kept = new ClueDao(main).findAll(Selector.from(Clue.class));
		assertEquals("占道摆卖", kept.get(0).remessExplain);
		List<ClueAttachment> files = new ClueAttachmentDao(main).findAll(Selector.from(ClueAttachment.class));
		// All nine attachments are stored with the clue; the first one's isUploadSuccess reads 2.
		assertEquals(9, files.size());
		assertEquals(2, files.get(0).isUploadSuccess);
	}

	@Test
	public void quickPhoto() throws Exception {
		// Started from the launcher alone, as after an install: the app's start takes a fix.
		Phone.freshProcess();
		MainActivity main = (MainActivity) Phone.next(Phone.launch(), 3500);
		// Runs the services the main screen started before logging in.
		Phone.runServices();
		loginAs("13800000003");
		click(main, R.id.view_home_button_take_image);
		shoot(main);
		// Quick photo uploads right after the shot; its text is 盗窃 and its address the fixed one.
		assertTrue(Screens.waitFor(10000, () -> "上传完成".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject sent = remesses(App.logonUser.serverId).getJSONObject(0);
		assertEquals("盗窃", sent.getString("remessExplain"));
		assertEquals("广东省惠州市惠阳区淡水开城大道中88号", sent.getString("remessAddress"));
		assertEquals(1, remess(sent.getString("id")).getJSONArray("remessFileInfoList").length());
	}

	@Test
	public void recordVideo() throws Exception {
		MainActivity main = Phone.startToMain();
		loginAs("13800000004");
		compose(main);
		click(main, R.id.add_attachment_btn);
		popup(R.id.select_from_take_video);
		Activity rec = Phone.next(main);
		click(rec, R.id.videocapture_recordbtn_iv);
		// 1.3 s of looper time lets the recording timer reach 00:01.
		Screens.waitFor(1300, () -> false);
		assertEquals("00:01", text(rec, R.id.time_view));
		// The recorder writes under SDPATH, the account and record/; the file only exists after
		// recording starts, so the decoder data is added now.
		File video = new File(Contents.SDPATH + "13800000004/record/").listFiles()[0];
		decodes(video);
		click(rec, R.id.videocapture_recordbtn_iv);
		assertTrue(rec.findViewById(R.id.videocapture_preview_iv).isShown());
		click(rec, R.id.btn_ler_play);
		// Playing hides the play button.
		assertEquals(View.GONE, rec.findViewById(R.id.btn_ler_play).getVisibility());
		click(rec, R.id.videocapture_acceptbtn_iv);
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		assertEquals(video.getPath(), shadowOf(rec).getResultIntent().getStringExtra("path"));
		returnResult(rec, main);
		GridView grid = (GridView) main.findViewById(R.id.add_attachment_gridview);
		// A video attachment has fileType 1, the same value checked on the server below.
		assertEquals(1, ((ClueAttachment) grid.getAdapter().getItem(0)).fileType);
		// A second video is refused.
		shadowOf(grid).performItemClick(1);
		popup(R.id.select_from_take_video);
		assertEquals(main.getString(R.string.add_video_over), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
		submit(main, "垃圾箱损坏");
		JSONObject file = remess(remesses(App.logonUser.serverId).getJSONObject(0).getString("id"))
				.getJSONArray("remessFileInfoList").getJSONObject(0);
		assertEquals(1, file.getInt("fileType"));
		assertEquals(video.getName(), file.getString("fileName"));
	}

	@Test
	public void viewImages() throws Exception {
		// Another user's report with two pictures, to appear in the recommendations after sending.
		report(Users.register("13800000009", "secret", "李四"), "井盖丢失", picture("a.png", 60, 40), picture("b.png", 30, 50));
		MainActivity main = Phone.startToMain();
		loginAs("13800000006");
		compose(main);
		click(main, R.id.quike_take_photo);
		shoot(main);
		submit(main, "占道广告牌");
		// The recommended report, its pictures, the viewer.
		((ExpandableListView) main.findViewById(R.id.remess_upload_success_nearby_XListView)).performItemClick(null, 1, 0);
		Activity detail = Phone.next(main);
		// The detail screen downloads the pictures under SDPATH, the account and img/, with names
		// that lack the dot.
		File a = new File(Contents.SDPATH + "13800000006/img/apng"), b = new File(Contents.SDPATH + "13800000006/img/bpng");
		assertTrue(Screens.waitFor(5000, () -> a.length() > 0 && b.length() > 0));
		shadowOf((GridView) detail.findViewById(R.id.grid_layout)).performItemClick(0);
		Activity pager = Phone.next(detail);
		// The indicator shows page and count: 1/2 on the first picture, 2/2 after moving to the
		// second.
		assertEquals("1/2", text(pager, R.id.indicator));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.idle();
		assertEquals("2/2", text(pager, R.id.indicator));
		// Back on the first page, 保存 saves the page shown.
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
		Screens.idle();
		click(pager, R.id.image_save_to_album);
		popup(R.id.btn_save_to_album);
		assertTrue(Screens.waitFor(3000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("照片已保存在")));
		// The toast carries the saved path after its prefix; the saved file must be as long as
		// picture a, the page shown.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("照片已保存在".length()));
		assertEquals(a.length(), saved.length());
	}
}
