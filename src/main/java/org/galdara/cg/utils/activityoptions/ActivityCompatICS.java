package org.galdara.cg.utils.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompatICS {

	/**
	 * Starts the activity with options (ActivityOptionsCompatICS.toBundle()) for it to play with
	 * TransitionCompat, instead of the system's window animation.
	 */
	public static void startActivity(Activity activity, Intent intent, Bundle options) {
		intent.putExtra(ActivityOptionsCompatICS.EXTRA_OPTIONS, options);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}
}
