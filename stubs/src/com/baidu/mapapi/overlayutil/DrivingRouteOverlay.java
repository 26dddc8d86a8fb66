// Stand-in for the overlayutil DrivingRouteOverlay of the Baidu map samples, written for the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/** The line of a driving route with start and end markers. */
public class DrivingRouteOverlay extends RouteOverlay<DrivingRouteLine> {
	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}
}
