// Stand-in for the Baidu navigation SDK's NaviDataEngine.
package com.baidu.navisdk.model;

/** Named models of the navigation engine; the engine never starts here, so it holds none. */
public class NaviDataEngine {
	private static final NaviDataEngine INSTANCE = new NaviDataEngine();

	public static NaviDataEngine getInstance() {
		return INSTANCE;
	}

	public Object getModel(String name) {
		return null;
	}
}
