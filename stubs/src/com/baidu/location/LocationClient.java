// Stand-in for the Baidu location SDK's LocationClient: reports the set position (see BDLocation).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After start() the registered listeners get a fix on the main looper, again every scan span when one
 * is set, until stop().
 */
public class LocationClient {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(option.needAddress);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Each call gives a new fix, on a started client too. */
	public void start() {
		started = true;
		main.removeCallbacks(report);
		main.post(report);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}
}
