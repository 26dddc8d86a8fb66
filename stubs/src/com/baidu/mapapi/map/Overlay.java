// Stand-in for the Baidu map SDK's Overlay.
package com.baidu.mapapi.map;

/** Something kept on a {@link BaiduMap} until removed or cleared. */
public class Overlay {
	BaiduMap map;
	int zIndex;
	boolean visible = true;

	Overlay(int zIndex) {
		this.zIndex = zIndex;
	}

	/** Takes the overlay off its map. */
	public void remove() {
		if (map != null) {
			map.overlays.remove(this);
			map = null;
		}
	}
}
