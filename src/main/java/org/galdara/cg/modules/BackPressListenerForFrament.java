/*
 * Callback contract letting a fragment react to the host's back-button press.
 */
package org.galdara.cg.modules;

public interface BackPressListenerForFrament {
	public void onBackPressed();
}
