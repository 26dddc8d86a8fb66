// Stand-in for the Baidu navigation SDK's BNaviPoint.
package com.baidu.navisdk;

/** A navigation start or end point. */
public class BNaviPoint {
	public enum CoordinateType {
		BD09_MC
	}

	final double longitude, latitude;
	final String name;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType type) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}
}
