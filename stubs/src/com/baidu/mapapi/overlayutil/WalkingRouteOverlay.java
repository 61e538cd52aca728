package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the overlay helper that comes with the Baidu map SDK's samples: it draws a walking
 * route on a BaiduMap as a line, with the start and terminal markers that the subclass gives (none
 * by default), and zooms the map to the route.
 */
public class WalkingRouteOverlay {
	public static final int LINE_COLOR = 0xff2080ff;

	private final BaiduMap map;
	private final List<Overlay> added = new ArrayList<Overlay>();
	private WalkingRouteLine route;

	public WalkingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(WalkingRouteLine route) {
		this.route = route;
	}

	public void addToMap() {
		removeFromMap();
		if (route == null) return;
		List<LatLng> points = route.getWayPoints();
		added.add(map.addOverlay(new PolylineOptions().width(8).color(LINE_COLOR).points(points)));
		// A null start or terminal icon gives no marker here, whereas the SDK samples' overlay
		// helper falls back to its bundled start and end images.
		BitmapDescriptor start = getStartMarker(), end = getTerminalMarker();
		if (start != null) added.add(map.addOverlay(new MarkerOptions().position(points.get(0)).icon(start)));
		if (end != null) added.add(map.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(end)));
	}

	public void removeFromMap() {
		for (Overlay o : added) o.remove();
		added.clear();
	}

	public void zoomToSpan() {
		if (route == null) return;
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (LatLng p : route.getWayPoints()) b.include(p);
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** For a tap on a route node's marker; this map reports no marker taps, so nothing calls it here. */
	public boolean onRouteNodeClick(int i) {
		return false;
	}
}
