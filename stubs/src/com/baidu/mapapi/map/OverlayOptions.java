// Stand-in for the Baidu map SDK's OverlayOptions.
package com.baidu.mapapi.map;

/** Describes an overlay; {@link BaiduMap#addOverlay} makes the overlay from it. */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
