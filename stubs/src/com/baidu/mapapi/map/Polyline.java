package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Baidu map SDK's Polyline: a line through points, in a colour and width. */
public class Polyline extends Overlay {
	private final List<LatLng> points;
	final int color, width;

	Polyline(BaiduMap map, PolylineOptions o) {
		super(map);
		points = Collections.unmodifiableList(new ArrayList<LatLng>(o.points));
		color = o.color;
		width = o.width;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
