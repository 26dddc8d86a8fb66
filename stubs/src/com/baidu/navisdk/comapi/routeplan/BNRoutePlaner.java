// Stand-in for the Baidu navigation SDK's BNRoutePlaner.
package com.baidu.navisdk.comapi.routeplan;

public class BNRoutePlaner {
	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();
	private int calcMode;

	public static BNRoutePlaner getInstance() {
		return INSTANCE;
	}

	/** The calculation mode of the last launched navigation. */
	public int getCalcMode() {
		return calcMode;
	}

	public void setCalcMode(int calcMode) {
		this.calcMode = calcMode;
	}
}
