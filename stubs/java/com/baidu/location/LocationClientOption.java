// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), written from the app's callers.
package com.baidu.location;

/**
 * Options of a LocationClient: whether GPS is used, the coordinate type and the interval between
 * two reports in ms (under 1000: report once).
 */
public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
