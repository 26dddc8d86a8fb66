// Stand-in for the Baidu map SDK's PolylineOptions (used by the overlayutil route overlays).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Line(new ArrayList<LatLng>(points));
	}

	/** The line kept on the map. */
	static final class Line extends Overlay {
		final List<LatLng> points;

		Line(List<LatLng> points) {
			super(0);
			this.points = points;
		}
	}
}
