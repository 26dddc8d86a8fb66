// Stand-in for the Baidu map SDK's InfoWindow.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A bubble shown above a point (one per map). */
public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor icon;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor icon, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.icon = icon;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
