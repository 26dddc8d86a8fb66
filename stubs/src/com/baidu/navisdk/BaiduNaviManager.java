// Stand-in for the Baidu navigation SDK's BaiduNaviManager: the engine starts at once and every route is planned.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/** Reports the start and success of the engine; the key check, a licence server's, always refuses. */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		listener.engineInitStart();
		listener.engineInitSuccess();
		authListener.onAuthResult(-1, "no licence server here");
	}

	/**
	 * Stores the plan of start to end as NaviDataEngine's "RoutePlanModel", keeps calcMode for
	 * BNRoutePlaner and tells the listener to open the navigator.
	 */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode, boolean gps,
			int strategy, OnStartNavigationListener listener) {
		NaviDataEngine.getInstance().addModel("RoutePlanModel", new RoutePlanModel(node(start), node(end)));
		BNRoutePlaner.getInstance().setCalcMode(calcMode);
		listener.onJumpToNavigator(new Bundle());
	}

	private static RoutePlanNode node(BNaviPoint p) {
		return new RoutePlanNode((int) Math.round(p.longitude * 1e6), (int) Math.round(p.latitude * 1e6), p.name);
	}
}
