// Stand-in for the Baidu map SDK's MyLocationConfiguration.
package com.baidu.mapapi.map;

/** How the map shows the own position. */
public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor icon;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.icon = icon;
	}
}
