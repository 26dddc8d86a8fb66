// Stand-in for the Baidu navigation SDK's RoutePlanNode.
package com.baidu.navisdk.model.datastruct;

/** A navigation node in degrees times 1,000,000. */
public class RoutePlanNode {
	private int longitudeE6, latitudeE6;
	public String name;

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
