package org.galdara.cg.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities, newest last, so that they can be finished together.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every activity on the stack.
	 */
	public void popAllActivities() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}

	/**
	 * Finishes every activity but the newest.
	 */
	public void popOtherActivities() {
		while (activities.size() > 1) {
			activities.remove(0).finish();
		}
	}
}
