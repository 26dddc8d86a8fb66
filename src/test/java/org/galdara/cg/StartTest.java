package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, then the main screen with its menu and home buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// A fresh install: no user, and the once-per-process update check still due, whatever an
		// earlier test in this JVM left behind.
		Users.reset();
		App.autoUpdateFlag = true;
		Phone.startServers();
	}

	@After
	public void tearDown() {
		Phone.stopServers();
	}

	@Test
	public void splashHandsOverToMainScreen() {
		Phone.boot();
		Activity splash = Phone.launch();
		assertTrue(splash instanceof SplashActivity);
		Screens.idleFor(2900);
		assertFalse(splash.isFinishing());
		MainActivity main = (MainActivity) Phone.next(splash, 200);
		assertTrue(splash.isFinishing());
		// The version check runs 2 s after onStart and finds no newer version.
		Screens.idleFor(2100);
		Screens.waitFor(1500, () -> false);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		String home = Screens.text(main);
		for (String b : new String[] { "我要报料", "我的报料", "地图查询", "求助", "随手拍" })
			assertTrue(b, home.contains(b));
		ListView list = (ListView) main.findViewById(R.id.behind_list_show);
		assertEquals(5, list.getAdapter().getCount());
		main.showMenu();
		Screens.idleFor(500);
		String menu = Screens.text(main);
		for (String m : new String[] { "首页", main.getString(R.string.police_intelligence_info_title), "积分排行", "分享给好友",
				main.getString(R.string.setting), "未登录" })
			assertTrue(m, menu.contains(m));
	}

	@Test
	public void backOnTheSplashOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Screens.idleFor(1000);
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Screens.idleFor(3000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
