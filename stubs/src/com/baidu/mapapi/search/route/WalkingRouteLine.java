package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route as its points and length. */
public class WalkingRouteLine {
	private final List<LatLng> points;
	private final int distance;

	WalkingRouteLine(List<LatLng> points, int distance) {
		this.points = Collections.unmodifiableList(points);
		this.distance = distance;
	}

	/** The route's points, from start to end. */
	public List<LatLng> getWayPoints() {
		return points;
	}

	/** The route's length in metres. */
	public int getDistance() {
		return distance;
	}
}
