// Stand-in for the Baidu map SDK's MapStatusUpdate.
package com.baidu.mapapi.map;

/** A change to a map's status: a new status, or a zoom step. */
public final class MapStatusUpdate {
	private final MapStatus status;
	private final float zoomBy;

	MapStatusUpdate(MapStatus status, float zoomBy) {
		this.status = status;
		this.zoomBy = zoomBy;
	}

	MapStatus apply(MapStatus cur, float minZoom, float maxZoom) {
		float zoom = cur.zoom + zoomBy;
		if (status != null && !Float.isNaN(status.zoom)) {
			zoom = status.zoom;
		}
		return new MapStatus(Math.max(minZoom, Math.min(maxZoom, zoom)),
				status != null && status.target != null ? status.target : cur.target,
				status != null && !Float.isNaN(status.overlook) ? status.overlook : cur.overlook);
	}
}
