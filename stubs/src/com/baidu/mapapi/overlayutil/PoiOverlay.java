// Stand-in for the overlayutil PoiOverlay of the Baidu map samples, written for the BaiduMap stand-in.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/** One marker per POI of a search result. */
public class PoiOverlay extends OverlayManager {
	private PoiResult result;

	public PoiOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	@Override
	List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		for (PoiInfo p : result.getAllPoi()) {
			if (p.location != null) {
				list.add(marker(p.location, null));
			}
		}
		return list;
	}

	/** Called with the index of a tapped POI marker; true when handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = added.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
