// Stand-in for the Baidu search SDK's RouteNode.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A point where a route step begins or ends. */
public class RouteNode {
	private final LatLng location;

	public RouteNode(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
