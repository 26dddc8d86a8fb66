// Stand-in for the Baidu panorama SDK's PanoramaView: a plain View; no street imagery is available here.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/** Loading a panorama begins and then fails (there is no imagery), reported on the main looper. */
public class PanoramaView extends View {
	private final Handler main = new Handler(Looper.getMainLooper());
	private PanoramaViewListener listener;

	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanoramaImageLevel(int level) {
	}

	public void setZoomGestureEnabled(boolean enabled) {
	}

	public void setPanorama(double longitude, double latitude) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoadPanoramBegin();
					listener.onLoadPanoramaError();
				}
			}
		});
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Nothing is reported after this. */
	public void destroy() {
		main.removeCallbacksAndMessages(null);
		listener = null;
	}
}
