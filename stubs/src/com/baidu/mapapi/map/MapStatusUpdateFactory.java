package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes map status changes. Zoom levels
 * are kept between 3 and 21.
 */
public class MapStatusUpdateFactory {
	/** The status's centre and zoom; what it leaves unset stays as the map has it. */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.target, status.zoom, null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, null);
	}

	public static MapStatusUpdate newLatLng(LatLng centre) {
		return new MapStatusUpdate(centre, Float.NaN, null);
	}

	/** Centres the box and zooms so that it fits the view. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, Float.NaN, bounds);
	}
}
