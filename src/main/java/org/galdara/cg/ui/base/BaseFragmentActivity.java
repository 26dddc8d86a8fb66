package org.galdara.cg.ui.base;

/**
 * Base of the secondary screens: BackFragmentActivity (no title bar, ScreenManager, the logout
 * receiver, keyboard hiding) with the log-out hook that the screens override.
 */
public class BaseFragmentActivity extends BackFragmentActivity {

    /** Called when the user is logged out; the base does nothing. */
    public void onLogout() {
    }
}
