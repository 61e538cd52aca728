package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status (a new centre, a
 * zoom level, or the box to show), applied by BaiduMap.
 */
public class MapStatusUpdate {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	MapStatus apply(MapStatus current, int width, int height) {
		if (bounds != null) {
			LatLng ne = bounds.northeast, sw = bounds.southwest;
			LatLng centre = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			// The largest zoom at which the box fits nine tenths of the view.
			double dx = BaiduMap.worldX(ne.longitude, 0) - BaiduMap.worldX(sw.longitude, 0);
			double dy = BaiduMap.worldY(sw.latitude, 0) - BaiduMap.worldY(ne.latitude, 0);
			double z = Math.min(dx > 0 ? log2(width * 0.9 / dx) : MAX_ZOOM, dy > 0 ? log2(height * 0.9 / dy) : MAX_ZOOM);
			return new MapStatus(centre, clamp((float) z));
		}
		return new MapStatus(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : clamp(zoom));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static float clamp(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}
}
