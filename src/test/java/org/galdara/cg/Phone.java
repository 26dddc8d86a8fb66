package org.galdara.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.galdara.cg.modules.service.AutoLoginService;
import org.galdara.cg.modules.service.CommunicationManagerService;
import org.galdara.cg.utils.Contents;
import org.pellarex.spw.extend.xmpp.client.Constants;

import pelrelio.demo.GPSService;
import stubs.server.CgServer;
import stubs.server.XmppServer;

/**
 * The host's part, as a phone plays it: the boot broadcast to the manifest's receivers, running the
 * services the app starts, opening the launcher activity and the activities it starts.
 */
public final class Phone {

	private static Application app;
	private static final Map<Activity, ActivityController<?>> activities = new HashMap<Activity, ActivityController<?>>();
	private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	private static int startId;

	private Phone() {
	}

	private static Application app() {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			activities.clear();
			services.clear();
			// The phone is on Wi-Fi (Robolectric's default network is EDGE, which the app counts as none).
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			shadowOf(cm).setActiveNetworkInfo(wifi);
		}
		return app;
	}

	/** The app's in-memory state as a fresh process has it (what a test before left in the statics goes). */
	public static void freshProcess() {
		if (Constants.xmppManager != null)
			Constants.xmppManager.disconnect();
		Constants.xmppManager = null;
		Constants.serviceManager = null;
		Constants.Account = null;
		Constants.Password = null;
		Contents.serviceManager = null;
		Contents.serviceStatus = 0;
		Contents.isCurrentCityOpenAlarm = false;
		Contents.policeInfoUreadCount = 0;
		CommunicationManagerService.isLogout = false;
		App.currentUser = null;
		App.logonUser = null;
		App.connected_state = 0;
		try {
			Field fix = GPSService.class.getDeclaredField("mlocation");
			fix.setAccessible(true);
			fix.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the back-end stand-in (and its XMPP server) where the app's settings point: 127.0.0.1:18080 and :15222. */
	public static void startServers() throws Exception {
		File data = Files.createTempDirectory("cgserver").toFile();
		CgServer.start(18080, data);
		if (XmppServer.get() == null)
			XmppServer.start("127.0.0.1", CgServer.xmppPort);
	}

	public static void stopServers() {
		XmppServer.stop();
		CgServer.stop();
	}

	/** Delivers android.intent.action.BOOT_COMPLETED to the receivers the manifest declares, then runs what they start. */
	public static void boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// One receiver starts AutoLoginService from a thread of its own.
		Screens.waitFor(2000, () -> {
			runServices();
			return services.containsKey(AutoLoginService.class.getName());
		});
	}

	/**
	 * Runs what the app asked of its services since the last call, as the system would: a stopped
	 * service (stopService, stopSelf) is destroyed; a started one is created once and gets each
	 * start. Stops are taken first, so a stop and start in one go restart the service.
	 * ActivityManager lists the running ones.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<?> c = services.remove(serviceName(i));
			if (c != null)
				c.destroy();
		}
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			String name = serviceName(i);
			ServiceController<?> c = services.get(name);
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, c);
				listRunning();
				c.create();
			}
			if (!shadowOf(c.get()).isStoppedBySelf())
				c.withIntent(i).startCommand(0, ++startId);
			if (shadowOf(c.get()).isStoppedBySelf() && services.remove(name) != null)
				c.destroy();
		}
		listRunning();
	}

	/** The running instance of a service the app started, or null. */
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<?> c = services.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}

	private static String serviceName(Intent i) {
		if (i.getComponent() != null)
			return i.getComponent().getClassName();
		ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
		if (ri == null)
			throw new IllegalStateException("no service for " + i);
		return ri.serviceInfo.name;
	}

	private static void listRunning() {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
			r.service = new ComponentName(app, name);
			r.started = true;
			list.add(r);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	/** Opens the activity the launcher opens (the manifest's MAIN/LAUNCHER one). */
	public static Activity launch() {
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Opens the activity that `from` started last, and closes `from` if it finished itself. */
	public static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null)
			return null;
		Activity a = open(i);
		ActivityController<?> c = activities.get(from);
		if (from.isFinishing() && c != null) {
			c.pause().stop().destroy();
			activities.remove(from);
		}
		return a;
	}

	/** Waits up to ms of looper time for `from` to start an activity, then opens it. */
	public static Activity next(Activity from, long ms) {
		for (long t = 0; t < ms && shadowOf(from).peekNextStartedActivity() == null; t += 100) {
			Screens.idleFor(100);
			runServices();
		}
		return next(from);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent i) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			activities.put(c.get(), c);
			Screens.idle();
			runServices();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's start of the app: boot, launcher, the 3 s splash, the main screen. */
	public static MainActivity startToMain() {
		boot();
		Activity splash = launch();
		return (MainActivity) next(splash, 3500);
	}

	/** Lets looper time pass in 100 ms steps (with real time for the app's threads), running started services. */
	public static boolean until(long ms, BooleanSupplier cond) throws InterruptedException {
		for (long t = 0; t <= ms; t += 100) {
			Screens.idleFor(100);
			runServices();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(30);
		}
		return false;
	}
}
