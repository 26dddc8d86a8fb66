// Stand-in for the Baidu panorama SDK's PanoramaViewListener.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
	void onLoadPanoramBegin();

	void onLoadPanoramaEnd();

	void onLoadPanoramaDesc();

	void onLoadPanoramaError();
}
