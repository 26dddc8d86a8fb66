package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import org.galdara.cg.db.dao.ShakeHistoryDao;
import org.galdara.cg.db.entity.LocationInfo;
import org.galdara.cg.db.entity.ShakeHistory;
import org.galdara.cg.modules.home.query.MapQueryActivity;
import org.galdara.cg.modules.home.remessrecord.RemessNearbyDetail;
import org.galdara.cg.modules.home.shark.PanoramaActivity;
import org.galdara.cg.modules.home.shark.PoiDetailActivity;
import org.galdara.cg.modules.home.shark.RouteDetailActivity;
import org.galdara.cg.modules.home.shark.SharkAskHelp;
import org.galdara.cg.modules.home.shark.ShakeHistoryActivity;
import org.galdara.cg.utils.CalculateUtil;
import org.galdara.cg.view.SearchButton;

import pelrelio.demo.GPSService;

/**
 * Map, query and shake jobs: shake with its history and settings, the nearby map, the map and POI
 * queries, POI detail, panorama and route plan, over the Baidu stand-ins (position and POIs of stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * Built fresh for each test; shakePhone sends its events to the listeners registered on this
	 * manager.
	 */
	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void setUp() throws Exception {
		Users.reset();
		Phone.startServers();
		// The phone's accelerometer (the device's sensor, a Robolectric shadow).
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added to the shadow manager so that screens asking for an accelerometer find one and
		// register for its events.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void tearDown() {
		Phone.stopServers();
	}

	/** A hard shake (about 3 g), then the 1.3 s split animation. */
	private void shakePhone() {
		// The magnitude is sqrt(20² + 20² + 9.8²) ≈ 29.9 m/s², about 3 g. A single event is all
		// these tests send per shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 20f, 20f, 9.8f }).build());
		// 1.5 s of idling covers the 1.3 s animation, so the result is in place before the caller
		// checks it.
		Screens.idleFor(1500);
	}

	private static View withText(View v, String text) {
		// Whole-text equality, not contains: only a view showing exactly this text matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// Searches depth first in child order, so when the same text shows twice the first one in
		// layout order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Taps where the text shows (the clickable view holding it). */
	private static void tap(View root, String text) {
		View v = withText(root, text);
		// Climbs from the text view to its nearest clickable ancestor; the text must be shown
		// under root for v to be set here.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		// 300 ms of idling lets the click's posted work run before the next step.
		Screens.idleFor(300);
	}

	private static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The markers the app put on the map (the map stand-in keeps them; nothing is drawn). */
	private static String markers(MapView map) throws Exception {
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		StringBuilder sb = new StringBuilder();
		for (Object o : (List<?>) f.get(map.getMap()))
			if (o instanceof com.baidu.mapapi.map.Marker) {
				Field p = o.getClass().getDeclaredField("position");
				p.setAccessible(true);
				sb.append(((LatLng) p.get(o)).latitude).append(' ');
			}
		// Space-joined latitudes, so three markers give "22.7832 22.8105 22.848"; trim drops the
		// trailing space.
		return sb.toString().trim();
	}

	/** A user logged in on the started app (with no shake finds yet) opens the shake screen from home. */
	private SharkAskHelp openShark(MainActivity main) throws Exception {
		Users.register("13900001302", "secret2", "王五");
		Users.login(main, "13900001302", "secret2");
		// Shake history is emptied so that each test's counts and the history screen start from
		// none.
		new ShakeHistoryDao(main).deleteAll(ShakeHistory.class);
		main.findViewById(R.id.view_home_button_shark).performClick();
		return (SharkAskHelp) Phone.next(main, 300);
	}

	/** Home → map query → "查工厂". */
	private static MapQueryActivity factoryQuery() {
		MainActivity main = Phone.startToMain();
		// This home button opens the query screen the helpers use next.
		main.findViewById(R.id.view_home_button_voice_alarm).performClick();
		Activity query = Phone.next(main, 300);
		tap(query, "查工厂");
		return (MapQueryActivity) Phone.next(query);
	}

	private static void search(EditText edit, String key) {
		edit.setText(key);
		// The search is fired through the editor action, as the keyboard's search key fires it.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.idle();
	}

	/** The factory query searched for key, then "详情" on the first result. */
	private static PoiDetailActivity detail(String key) {
		MapQueryActivity mq = factoryQuery();
		search(((SearchButton) mq.findViewById(R.id.edit_search)).search_content, key);
		tap(mq, "详情");
		return (PoiDetailActivity) Phone.next(mq);
	}

	@Test
	public void shakeFindsNearbyReport() throws Exception {
		// Another user's report, created before the shaking user logs in, gives the shake
		// something nearby to find.
		Users.report(Users.register("13900001301", "secret1", "李四"), "路边堆放垃圾", 0);
		SharkAskHelp shark = openShark(Phone.startToMain());
		tap(shark, "报料");
		shakePhone();
		assertTrue(Screens.waitFor(5000, () -> shark.findViewById(R.id.near_remess_layout).isShown()));
		assertEquals("李四", text(shark, R.id.remess_user_name));
		assertEquals("路边堆放垃圾", text(shark, R.id.remess_content));
		List<ShakeHistory> history = new ShakeHistoryDao(shark).getAllClues();
		// One shake stores exactly one history entry, for the report it showed.
		assertEquals(1, history.size());
		assertEquals("路边堆放垃圾", history.get(0).remessExplain);
		shark.findViewById(R.id.near_remess_layout).performClick();
		assertEquals(RemessNearbyDetail.class.getName(), shadowOf(shark).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shakeWithoutPositionOrNearbyReports() throws Exception {
		MainActivity main = (MainActivity) Phone.next(Phone.launch(), 3500);
		SharkAskHelp shark = openShark(main);
		// The location service's first fix has not come yet.
		Field fix = GPSService.class.getDeclaredField("mlocation");
		fix.setAccessible(true);
		fix.set(null, null);
		tap(shark, "报料");
		shakePhone();
		assertEquals("暂未获取到您的地理位置", ShadowToast.getTextOfLatestToast());
		// After a boot delivers a fix, the same shake has a position but nothing reported nearby,
		// so only the toast appears.
		Phone.boot();
		shakePhone();
		assertTrue(Screens.waitFor(5000, () -> "附近木有报料(＞﹏＜)".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(shark.findViewById(R.id.near_remess_layout).isShown());
	}

	/** A shake for factories or rubbish dumps opens the nearby map of that kind. */
	@Test
	public void nearbyMapListsPlacesWithinFiveKm() throws Exception {
		SharkAskHelp shark = openShark(Phone.startToMain());
		tap(shark, "垃圾场");
		shakePhone();
		Activity near = Phone.next(shark);
		assertEquals("附近的垃圾场", text(near, R.id.nearby_title));
		ListView list = (ListView) near.findViewById(R.id.map_poi_list);
		// Three dumps fall within 5 km. They are listed as given (4453.27, 1036.87, 2719.96 m),
		// not sorted by distance.
		assertEquals(3, list.getAdapter().getCount());
		String rows = "";
		for (int i = 0; i < 3; i++) {
			LocationInfo p = (LocationInfo) list.getAdapter().getItem(i);
			rows += p.locationNo + p.locationAddr + " " + p.diatance + "米 ";
		}
		assertEquals("1、古屋垃圾填埋场 4453.27米 2、淡水垃圾转运站 1036.87米 3、土湖垃圾站 2719.96米 ", rows);
		// A tapped place opens its detail and counts as a shake find.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("淡水垃圾转运站", text(Phone.next(near), R.id.poi_name));
		assertEquals("淡水垃圾转运站", new ShakeHistoryDao(shark).getAllClues().get(0).poiName);
	}

	@Test
	public void shakeSettingsAndHistory() throws Exception {
		SharkAskHelp shark = openShark(Phone.startToMain());
		// Two past finds, saved as the shake screens save them: a report card and a nearby place.
		ShakeHistoryDao dao = new ShakeHistoryDao(shark);
		// A report-card entry whose stored distance "120" the history shows as 相距120米.
		dao.save(new ShakeHistory(0, 7, "李四", "120", "", "开城大道", "井盖丢失", 0, "114.462", "22.789", null, null));
		// A place entry whose distance is stored already formatted as 1036.87米.
		dao.save(new ShakeHistory(1, "1036.87米", "114.4715", "22.7858", "淡水垃圾转运站", "广东省惠州市惠阳区淡水东华大道"));
		tap(shark, "设置");
		Activity pref = Phone.next(shark);
		ImageView sound = (ImageView) pref.findViewById(R.id.sound_setting_experience);
		// The drawable's resource id shows the sound setting. It starts off, and the click turns
		// it on, which must survive leaving and reopening settings.
		assertEquals(R.drawable.setting_experience_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		tap(pref, "返回");
		tap(shark, "设置");
		pref = Phone.next(shark);
		sound = (ImageView) pref.findViewById(R.id.sound_setting_experience);
		assertEquals(R.drawable.setting_experience_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		tap(pref, "摇一摇历史");
		ShakeHistoryActivity history = (ShakeHistoryActivity) Phone.next(pref);
		String shown = Screens.text(history);
		// The place, saved second, shows above the report card.
		assertTrue(shown, shown.contains("淡水垃圾转运站\n广东省惠州市惠阳区淡水东华大道\n相距1036.87米\n报料人：李四\n井盖丢失\n相距120米"));
		tap(history, "清空");
		assertEquals("是否确认删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the dialog must empty both the screen and the table.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(history.findViewById(R.id.no_history_text).isShown());
		assertEquals(0, dao.getAllClues().size());
	}

	@Test
	public void mapQueryFindsNearestFirst() throws Exception {
		MainActivity main = Phone.startToMain();
		main.findViewById(R.id.view_home_button_voice_alarm).performClick();
		Activity q = Phone.next(main, 300);
		EditText edit = (EditText) q.findViewById(R.id.search_content);
		// A key of one space gets the same refusal toast as an empty key.
		search(edit, " ");
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		search(edit, "派出所");
		// The three police stations within 20 km, nearest first.
		assertEquals("22.7832 22.8105 22.848", markers((MapView) q.findViewById(R.id.my_search_bmapView)));
		search(edit, "加油站");
		assertEquals("未查询到结果", ShadowToast.getTextOfLatestToast());
		tap(q, "查证照");
		assertEquals("该功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapPoiQueryPagerZoomAndNavigation() throws Exception {
		MapQueryActivity mq = factoryQuery();
		assertEquals("当前位置：广东省惠州市惠阳区淡水开城大道中88号", text(mq, R.id.location_text));
		EditText edit = ((SearchButton) mq.findViewById(R.id.edit_search)).search_content;
		search(edit, "");
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		search(edit, "纸箱");
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
		search(edit, "五金");
		ViewPager pager = (ViewPager) mq.findViewById(R.id.poi_detail_viewpager);
		// Two hits for this key give two pager pages and two markers.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("22.7893 22.795", markers((MapView) mq.findViewById(R.id.search_bmapView)));
		// Both pager children are read, since which child holds page 2 is up to the pager.
		pager.setCurrentItem(1);
		Screens.idle();
		String page = Screens.text(pager.getChildAt(0)) + Screens.text(pager.getChildAt(1));
		assertTrue(page, page.contains("2. 淡水五金加工厂\n广东省惠州市惠阳区淡水桥背工业区12号\n"));
		BaiduMap map = ((MapView) mq.findViewById(R.id.search_bmapView)).getMap();
		float zoom = map.getMapStatus().zoom;
		tap(mq, "+");
		// One + tap raises the zoom by 1. The two − taps then leave it 1 below where it started.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
		tap(mq, "−");
		tap(mq, "−");
		assertEquals(zoom - 1, map.getMapStatus().zoom, 0.01);
		// Navigation to the focused place: the engine's key check refuses, so no navigator opens.
		tap(pager.getChildAt(pager.getChildAt(0).isShown() ? 0 : 1), "到这去");
		// No started activity means navigation stopped at the engine's key check.
		assertNull(shadowOf(mq).getNextStartedActivity());
	}

	@Test
	public void poiDetailOpensPanorama() throws Exception {
		PoiDetailActivity detail = detail("化工");
		assertEquals("新圩化工厂", text(detail, R.id.poi_name));
		assertEquals("广东省惠州市惠阳区新圩镇长布村工业区", text(detail, R.id.poi_addr_name));
		assertEquals("距您6千米", text(detail, R.id.poi_distance));
		tap(detail, "全景");
		Activity pano = Phone.next(detail);
		assertTrue(pano instanceof PanoramaActivity);
		assertEquals("新圩化工厂", text(pano, R.id.poi_name));
		// The panorama stand-in has no imagery: the screen says so.
		assertTrue(pano.findViewById(R.id.blank_panoramaview).isShown());
		assertFalse(pano.findViewById(R.id.panorama_view).isShown());
	}

	@Test
	public void routePlanBusCarWalkWithDetails() throws Exception {
		PoiDetailActivity detail = detail("化工");
		tap(detail, "路线");
		Activity route = Phone.next(detail);
		assertEquals("新圩化工厂", text(route, R.id.desti_loaction));
		// Drawn once, so that the pager lays out the route pages.
		Screens.png(route.getWindow().getDecorView(), "j25b-bus");
		ViewPager pager = (ViewPager) route.findViewById(R.id.route_detail_viewpager);
		assertEquals("1路\n约28分钟\n8站\n步行600米\n详情\n", Screens.text(pager));
		tap(route, "时间短");
		// The policy list lives in the popup window the tap opened, found through the app's latest
		// popup.
		ListView policies = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.route_policy_list);
		// Item 1 is the second policy, and the label on the route screen changes to it.
		shadowOf(policies).performItemClick(1);
		Screens.idle();
		assertEquals("少换乘", text(route, R.id.transit_policy));
		tap(pager, "详情");
		Activity steps = Phone.next(route);
		assertTrue(steps instanceof RouteDetailActivity);
		assertTrue(Screens.text(steps), Screens.text(steps).contains("我的位置\n步\n步行300米\n乘\n1路\n起点路口站 上车\n8站\n终点路口站 下车\n"));
		tap(route, "驾车");
		View car = route.findViewById(R.id.carorwalk_navigation_view);
		assertEquals("14分钟  7.3千米\n打车25.0元\n详情\n导航\n", Screens.text(car));
		tap(car, "详情");
		steps = Phone.next(route);
		assertEquals("返回\n14分钟  7.3千米\n打车25.0元\n我的位置\n从起点向西行驶1435米\n右转,向北行驶5893米,到达终点\n", Screens.text(steps));
		tap(car, "导航");
		assertNull(shadowOf(route).getNextStartedActivity());
		tap(route, "步行");
		// Walking keeps the distance and fare line, but the time changes and the button becomes
		// 跟我走.
		assertEquals("1小时41分钟  7.3千米\n打车25.0元\n详情\n跟我走\n", Screens.text(car));
		// Car, bus, car again: coming back to car shows the car plan as it was first shown.
		tap(route, "驾车");
		tap(route, "公交");
		tap(route, "驾车");
		assertEquals("14分钟  7.3千米\n打车25.0元\n详情\n导航\n", Screens.text(car));
	}

	@Test
	public void routePlanPointsTooNear() throws Exception {
		// This search's first result is too near the fixed position for a route.
		PoiDetailActivity detail = detail("小五金");
		tap(detail, "路线");
		Activity route = Phone.next(detail);
		assertEquals("起始点距离太近", ShadowToast.getTextOfLatestToast());
		// The progress dialog is closed although no route came back.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Too near by car as well: its 详情 has no route to show.
		tap(route, "驾车");
		tap(route.findViewById(R.id.carorwalk_navigation_view), "详情");
		assertNull(shadowOf(route).getNextStartedActivity());
	}

	/** The taxi fare beyond 25 km goes on from the 23 km charged between 2 and 25 km. */
	@Test
	public void taxiFareBeyondTwentyFiveKm() {
		// For 24999 m, the distance past 2 km (22.999 km) is charged as 22 whole km: 13 + 22 × 2.4
		// = 65.8.
		assertEquals(13 + 22 * 2.4f, CalculateUtil.getTaxiFee(24999), 0.01f);
		// For 30000 m, the 23 km from 2 to 25 km cost 2.4 each, and the 5 km beyond cost 3.1 each:
		// 13 + 55.2 + 15.5 = 83.7.
		assertEquals(13 + 23 * 2.4f + 5 * 3.1f, CalculateUtil.getTaxiFee(30000), 0.01f);
	}
}
