/*
 * Turns immersive full-screen mode on or off by setting or clearing three system-UI flags on the
 * decor view, leaving every other visibility flag as it was.
 */
package org.galdara.cg.utils;

import android.view.View;

public class ImmersiveUtil {

	private static final int SYSTEM_UI_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Enters into Immersive Mode
     */
    public static void enter(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | SYSTEM_UI_IMMERSIVE);
    }

    /**
     * Exits from Immersive Mode
     */
    public static void exit(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~SYSTEM_UI_IMMERSIVE));
    }
}
