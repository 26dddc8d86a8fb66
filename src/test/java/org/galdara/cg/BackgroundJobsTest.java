/*
 * Drives the app's screenless services and receivers under Robolectric by sending the broadcasts
 * the system or the app would send, then checks the stub servers, the local database and the
 * shadows for the effect. Each test starts from a reset process with the stub servers running.
 * Each test registers and logs in one account through loggedIn. Asynchronous work is awaited with
 * bounded polls (Phone.until, Screens.waitFor) that are asserted true or false. The small helpers
 * wrap checked exceptions so they can sit inside those poll lambdas.
 */
package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.galdara.cg.db.dao.ClueAttachmentDao;
import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.json.JSONObject;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.NotificationService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelrelio.demo.GPSService;
import stubs.server.XmppServer;

/**
 * The services and receivers that run without a screen (J49, J51-J53), triggered as the system or the app
 * triggers them; J51's forced log-out is AccountJobsTest.forcedLogOut.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * This is the one account used by every test here. online() checks this number on the stub
	 * XMPP server, so it must match what loggedIn registers.
	 */
	private static final String ACCOUNT = "13800001616", PASSWORD = "secret16";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The process is reset before the servers start, so no service or static connection state
		// from an earlier test reaches this one.
		Phone.freshProcess();
		Users.reset();
		Phone.startServers();
		Phone.runServices(); // the phone: on Wi-Fi, nothing running
		app = RuntimeEnvironment.getApplication();
		// Gives the shadowed telephony service a fixed device id before any test starts the app.
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setDeviceId("860000000000016");
	}

	@After
	public void tearDown() {
		// Reset again on the way out, before the servers stop, in the same order as setUp.
		Phone.freshProcess();
		Phone.stopServers();
	}


	@Test
	public void communicationServiceResendsFailedClueWhenNetworkReturns() throws Exception {
		loggedIn();
		// A clue whose upload failed, kept as the clue screen keeps it (ViewClueInfo failCallBack).
		ClueDao clues = new ClueDao(app);
		Clue clue = new Clue();
		clue.remessExplain = "路灯不亮";
		clue.remessAddress = "开城大道中88号";
		clue.remessType = "SZGY";
		clue.remessTime = "2024-05-01 20:30:00";
		clue.attachmentCount = 1;
		clues.save(clue);
		// The stored row's id is read back through findFirst, so the attachment's clue link and
		// the serverId lookups below all point at that row.
		clue.id = ((Clue) clues.findFirst(clue)).id;
		ClueAttachment a = new ClueAttachment();
		a.clue = clue;
		a.fileName = "lamp.jpg";
		File lamp = new File(Contents.SDPATH, "lamp.jpg");
		// Three bytes on disk; the server check below expects fileSize 3 from exactly this write.
		Files.write(lamp.toPath(), new byte[] { 1, 2, 3 });
		a.filePath = lamp.getPath();
		// 2 keeps the attachment as a failed upload; sentAttachments counts only rows that the
		// service later sets to 1.
		a.isUploadSuccess = 2;
		new ClueAttachmentDao(app).saveAll(Collections.singletonList(a));

		Phone.startToMain();
		CommunicationManagerService s = Phone.service(CommunicationManagerService.class);
		assertNotNull(s);
		assertNotNull(shadowOf(s).getLastForegroundNotification());
		assertFalse(shadowOf(s).isForegroundStopped());
		// the app opened twice more: each login starts the service again
		Phone.next(Phone.launch(), 3500);
		Phone.next(Phone.launch(), 3500);
		// The connectivity change is what makes the service retry. The clue gets a serverId only
		// once the server has taken it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Phone.until(5000, () -> serverId(clues, clue.id) != null));
		// then its attachment, kept as sent
		assertTrue(Phone.until(5000, () -> sentAttachments() == 1));
		// Looks the report up on the server by the id the app stored, and checks its one file by
		// name and byte count.
		JSONObject file = ReportJobsTest.remess(serverId(clues, clue.id)).getJSONArray("remessFileInfoList").getJSONObject(0);
		assertEquals("lamp.jpg 3", file.getString("fileName") + " " + file.getLong("fileSize"));
		// sent once
		assertFalse(Phone.until(2000, () -> sentAttachments() > 1 || remessCount() > 1));
	}

	@Test
	public void lostXmppConnectionIsReconnected() throws Exception {
		loggedIn();
		Phone.startToMain();
		assertTrue("the main screen logs in", Phone.until(5000, this::online));
		// Closes the socket under the live connection, so the client sees a network loss rather
		// than a log-out.
		dropXmpp();
		// 3 is the state these asserts expect while disconnected; 1 below is the connected state.
		assertTrue(Phone.until(2000, () -> App.connected_state == 3 && !XmppServer.get().online(ACCOUNT)));
		// HomeFragment asks ReConnectReceiver 5 s later; the server finds the account offline.
		Screens.idleFor(5000);
		assertTrue(Phone.until(3000, () -> online() && App.connected_state == 1));
		// XmppReConnectReceiver: a new server is fetched, the push service restarted on it, logged in anew.
		XMPPConnection old = Constants.xmppManager.getConnection();
		app.sendBroadcast(new Intent(Constants.ACTION_NOTIFICATION_SERVER_RE_CONNECT));
		assertTrue(Phone.until(5000, () -> online() && Constants.xmppManager.getConnection() != old));
	}

	@Test
	public void bootStartsServicesAndShutdownLogsOut() throws Exception {
		loggedIn();
		// Reset after logging in, so only the boot broadcast can start the services checked next.
		Phone.freshProcess();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(Screens.waitFor(3000, () -> started().contains(GPSService.class.getName())
				&& started().contains("org.galdara.cg.modules.service.AutoLoginService")));
		Phone.runServices();
		Activity splash = Phone.launch();
		Phone.next(splash, 3500);
		assertTrue(Phone.until(5000, this::online));
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		Screens.idle();
		// Checked right after idling the shutdown: the client is logged out at once, while the
		// push service stopping and the server marking the account offline are polled for.
		assertFalse(Constants.xmppManager.isAuthenticated());
		assertTrue(Phone.until(3000, () -> Phone.service(NotificationService.class) == null && !XmppServer.get().online(ACCOUNT)));
	}

	@Test
	public void gpsServiceStoresAndBroadcastsOneFix() throws Exception {
		loggedIn();
		Phone.freshProcess();
		// Phone.boot supplies the fix the asserts below expect; lat stays 0 until the app has
		// stored it.
		Phone.boot();
		assertTrue(Phone.until(1000, () -> App.logonUser != null && App.logonUser.lat != 0));
		assertEquals(22.789, App.logonUser.lat, 1e-6);
		assertEquals(114.462, App.logonUser.lng, 1e-6);
		assertEquals(22.789, GPSService.getLocationData().getLatitude(), 1e-6);
		assertEquals("惠州市", app.getSharedPreferences("city_pref", 0).getString("city", null));
		assertTrue(Contents.isCurrentCityOpenAlarm);
		Intent fix = null;
		// Keeps the last broadcast with this action, so a later fix wins over an earlier one.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("baidu_map_broadcast_action".equals(i.getAction()))
				fix = i;
		assertEquals("惠州市", fix.getStringExtra("current_city_by_baidu"));
	}

	/** The account registered on the server and stored in the app as after its login. */
	private void loggedIn() throws Exception {
		Users.register(ACCOUNT, PASSWORD, "林");
		Users.login(app, ACCOUNT, PASSWORD);
	}

	private boolean online() {
		// Counts as online only when both the client and the stub server agree, since either side
		// can lag behind a drop.
		return Constants.xmppManager != null && Constants.xmppManager.isAuthenticated() && XmppServer.get().online(ACCOUNT);
	}

	/** The phone's network drops the XMPP connection: its socket closes under it. */
	private static void dropXmpp() throws Exception {
		// The connection keeps its socket in a private field, so it is reached through reflection;
		// a renamed field fails here with NoSuchFieldException.
		Field socket = XMPPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((Socket) socket.get(Constants.xmppManager.getConnection())).close();
	}

	/**
	 * Wraps the DAO's checked exceptions so the lookup can run inside poll lambdas; it returns
	 * null until the app stores the server's id.
	 */
	private static Long serverId(ClueDao clues, long id) {
		try {
			return clues.findById(Clue.class, id).serverId;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int remessCount() {
		try {
			return ReportJobsTest.remesses(App.logonUser.serverId).length();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private int sentAttachments() {
		try {
			// Counts attachments flagged 1, the sent state, across the whole table.
			return new ClueAttachmentDao(app).findAll(Selector.from(ClueAttachment.class).where("isUploadSuccess", "=", 1)).size();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private List<String> started() {
		List<String> names = new ArrayList<String>();
		for (Intent i : shadowOf(app).getAllStartedServices())
			names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		return names;
	}
}
