/*
 * Builds the settings screen in code: four check boxes, each a boolean stored under a
 * Constants.SETTINGS_* key in the Constants.SHARED_PREFERENCE_NAME file and each on by default.
 */
package org.pellarex.spw.extend.xmpp.client;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Notification settings: switches for notifications, their sound, vibration and toast, kept in
 * client_preferences under Constants.SETTINGS_*.
 */
public class NotificationSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file is named before any check box exists, so every one created below reads and
		// writes that file instead of the activity's default preferences.
		getPreferenceManager().setSharedPreferencesName(Constants.SHARED_PREFERENCE_NAME);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		add(screen, Constants.SETTINGS_NOTIFICATION_ENABLED, "接收通知");
		add(screen, Constants.SETTINGS_SOUND_ENABLED, "声音");
		add(screen, Constants.SETTINGS_VIBRATE_ENABLED, "振动");
		add(screen, Constants.SETTINGS_TOAST_ENABLED, "提示");
		setPreferenceScreen(screen);
	}

	private void add(PreferenceScreen screen, String key, String title) {
		CheckBoxPreference preference = new CheckBoxPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		// A key that was never stored shows as checked.
		preference.setDefaultValue(true);
		screen.addPreference(preference);
	}
}
