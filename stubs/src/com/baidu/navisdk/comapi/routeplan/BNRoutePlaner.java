// Stand-in for the Baidu navigation SDK's BNRoutePlaner.
package com.baidu.navisdk.comapi.routeplan;

public class BNRoutePlaner {
	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();

	public static BNRoutePlaner getInstance() {
		return INSTANCE;
	}

	/** The calculation mode of the last planned route; the engine never plans one here. */
	public int getCalcMode() {
		return 0;
	}
}
