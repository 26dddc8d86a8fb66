package org.galdara.cg;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the phone: `mvn -q test -Dtest=StartApp` (plain `mvn test`
 * leaves it out). Starts the back-end stand-in, boots, opens the launcher activity and lets the
 * splash hand over to MainActivity; prints each screen's text and saves its picture under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.startServers();
		try {
			Phone.boot();
			Activity splash = Phone.launch();
			Screens.show(splash, "1-splash");
			MainActivity main = (MainActivity) Phone.next(splash, 3500);
			assertNotNull("the splash did not hand over", main);
			// Its start work: the version check 2 s after onStart, the XMPP login attempt.
			Screens.idleFor(2500);
			Screens.waitFor(1500, () -> false);
			Screens.show(main, "2-main");
			main.showMenu();
			Screens.idleFor(500);
			Screens.show(main, "3-menu");
		} finally {
			Phone.stopServers();
		}
	}
}
