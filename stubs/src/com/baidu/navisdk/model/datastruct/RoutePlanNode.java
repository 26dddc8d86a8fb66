// Stand-in for the Baidu navigation SDK's RoutePlanNode.
package com.baidu.navisdk.model.datastruct;

/** A navigation node in degrees times 1,000,000. */
public class RoutePlanNode {
	private final int longitudeE6, latitudeE6;
	public final String name;

	public RoutePlanNode(int longitudeE6, int latitudeE6, String name) {
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
		this.name = name;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
