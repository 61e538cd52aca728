package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK's PolylineOptions: makes a Polyline (at least 2 points are required). */
public class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	int color = 0xff000000, width = 5;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay build(BaiduMap map) {
		if (points == null || points.size() < 2) throw new IllegalArgumentException("a polyline needs at least 2 points");
		return new Polyline(map, this);
	}
}
