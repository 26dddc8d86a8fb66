// Stand-in for the Baidu map SDK's MapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Centre, zoom and overlook of a map. In a built status an unset value (null, NaN) keeps the map's own. */
public final class MapStatus {
	public final float zoom;
	public final LatLng target;
	final float overlook;

	MapStatus(float zoom, LatLng target, float overlook) {
		this.zoom = zoom;
		this.target = target;
		this.overlook = overlook;
	}

	public static final class Builder {
		private float zoom = Float.NaN, overlook = Float.NaN;
		private LatLng target;

		public Builder() {
		}

		public Builder(MapStatus status) {
			zoom = status.zoom;
			target = status.target;
			overlook = status.overlook;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom, target, overlook);
		}
	}
}
