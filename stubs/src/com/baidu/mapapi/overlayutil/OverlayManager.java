// Stand-in for the overlayutil OverlayManager of the Baidu map samples, written for the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/** A group of overlays that is added to, removed from and fitted on a map together. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	final BaiduMap map;
	final List<Overlay> added = new ArrayList<Overlay>();
	private final List<LatLng> points = new ArrayList<LatLng>();

	OverlayManager(BaiduMap map) {
		this.map = map;
	}

	/** The overlays to add; marker() and line() record their points for zoomToSpan. */
	abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		removeFromMap();
		points.clear();
		for (OverlayOptions o : getOverlayOptions()) {
			added.add(map.addOverlay(o));
		}
	}

	public void removeFromMap() {
		for (Overlay o : added) {
			o.remove();
		}
		added.clear();
	}

	/** Centres the map on the added points, zoomed so that their extent fits. */
	public void zoomToSpan() {
		if (added.isEmpty() || points.isEmpty()) {
			return;
		}
		double s = 90, n = -90, w = 180, e = -180;
		for (LatLng p : points) {
			s = Math.min(s, p.latitude);
			n = Math.max(n, p.latitude);
			w = Math.min(w, p.longitude);
			e = Math.max(e, p.longitude);
		}
		double span = DistanceUtil.getDistance(new LatLng(s, w), new LatLng(n, e));
		float zoom = span < 1 ? map.getMaxZoomLevel() : (float) (18 - Math.log(span / 250) / Math.log(2));
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng((s + n) / 2, (w + e) / 2)).zoom(zoom).build()));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	OverlayOptions marker(LatLng position, BitmapDescriptor icon) {
		points.add(position);
		return new MarkerOptions().position(position).icon(icon);
	}

	/** A line through the steps' nodes with a start and an end marker. */
	List<OverlayOptions> route(RouteLine<? extends RouteStep> line, BitmapDescriptor start, BitmapDescriptor end) {
		List<LatLng> path = new ArrayList<LatLng>();
		for (RouteStep step : line.getAllStep()) {
			path.add(step.getEntrace().getLocation());
		}
		path.add(line.getAllStep().get(line.getAllStep().size() - 1).getExit().getLocation());
		points.addAll(path);
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		list.add(new PolylineOptions().points(path));
		list.add(marker(path.get(0), start));
		list.add(marker(path.get(path.size() - 1), end));
		return list;
	}
}
