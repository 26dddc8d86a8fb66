// Part of the overlayutil route overlay stand-ins (Driving/Transit/WalkingRouteOverlay), written for the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

/** The line of a route with start and end markers. */
public class RouteOverlay<L extends RouteLine<?>> extends OverlayManager {
	private L line;

	RouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(L line) {
		this.line = line;
	}

	/** Icon of the start marker; null for the default. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon of the end marker; null for the default. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		return route(line, getStartMarker(), getTerminalMarker());
	}
}
