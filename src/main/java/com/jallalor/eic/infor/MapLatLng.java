/*
 * Carries one latitude and longitude as two doubles. The fixed serialVersionUID keeps it readable
 * when it travels as a serialized Intent extra.
 */
package com.jallalor.eic.infor;

import java.io.Serializable;

/**
 * 一个地点的纬度和经度（随 FromPlaceToGuide 放进 Intent，所以要能序列化）
 */
public class MapLatLng implements Serializable {
	private static final long serialVersionUID = 1L;
	private double lat;
	private double lon;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
