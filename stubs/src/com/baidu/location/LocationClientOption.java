package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps, needAddress;
	int scanSpan;
	String addrType;

	/** The stand-in ignores the mode. */
	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Milliseconds between fixes; below 1000 the client reports one fix only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** The stand-in ignores the coordinate type. */
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
