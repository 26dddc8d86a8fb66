// Stand-in for the Baidu navigation SDK's BaiduNaviManager: its key check, a licence server's, always refuses, so the engine does not start.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** The key check refuses: the engine reports its start and its failure. */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		listener.engineInitStart();
		authListener.onAuthResult(-1, "no licence server here");
		listener.engineInitFail();
	}

	/** An engine that did not start opens no navigator. */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode, boolean gps,
			int strategy, OnStartNavigationListener listener) {
	}
}
