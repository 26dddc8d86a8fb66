package org.galdara.cg.modules.home.shark;

import android.app.Activity;

/**
 * The navigation screen that the navi engine's onJumpToNavigator opens; the engine itself shows
 * the route on it.
 */
public class BNavigatorActivity extends Activity {
}
