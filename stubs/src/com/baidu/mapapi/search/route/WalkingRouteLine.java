package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route as its points. */
public class WalkingRouteLine {
	private final List<LatLng> points;

	WalkingRouteLine(List<LatLng> points) {
		this.points = Collections.unmodifiableList(points);
	}

	/** The route's points, from start to end. */
	public List<LatLng> getWayPoints() {
		return points;
	}
}
