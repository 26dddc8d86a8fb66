// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

/** Options of a {@link LocationClient}; only the address flag and the scan span change what it reports. */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean needAddress;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	/** The set position is already in bd09ll, the only type the app asks for. */
	public void setCoorType(String coorType) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setTimeOut(int timeOut) {
	}

	/** Milliseconds between fixes; 0 reports a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
