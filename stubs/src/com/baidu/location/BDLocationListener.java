// Stand-in for the Baidu location SDK's BDLocationListener.
package com.baidu.location;

/** Receives the fixes of a {@link LocationClient}. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
