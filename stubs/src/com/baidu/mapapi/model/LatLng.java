package com.baidu.mapapi.model;

import java.io.Serializable;

/**
 * Stand-in for the Baidu map SDK's LatLng (the SDK can't be had here): a latitude/longitude
 * pair in degrees.
 */
public class LatLng implements Serializable {
	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) return false;
		LatLng p = (LatLng) o;
		return p.latitude == latitude && p.longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
