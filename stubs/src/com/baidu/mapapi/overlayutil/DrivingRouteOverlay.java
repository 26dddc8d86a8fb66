// Stand-in for the overlayutil DrivingRouteOverlay of the Baidu map samples, written for the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/** The line of a driving route with start and end markers. */
public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine line;

	public DrivingRouteOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(DrivingRouteLine line) {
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
