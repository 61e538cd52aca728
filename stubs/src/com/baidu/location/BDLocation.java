package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix of the phone's position, with the
 * city and address of the nearest place of the stub place table (null when the table is empty).
 */
public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private final String city, addrStr;

	BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
