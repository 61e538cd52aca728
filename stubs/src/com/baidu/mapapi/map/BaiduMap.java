package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (the SDK can't be had here). It keeps the overlays,
 * the map status (centre and zoom, starting at Beijing, zoom 12) and the my-location data, and
 * the MapView draws them. setMapStatus tells the status listener at once; animateMapStatus does
 * the same on the main thread later (it may be called from any thread). Long presses and marker
 * drags come from the MapView's touch handling. getOverlays and getLocationData read back what
 * the map holds.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private volatile MyLocationData locationData;
	private volatile boolean myLocationEnabled;
	private OnMapStatusChangeListener statusListener;
	OnMarkerDragListener dragListener;
	OnMapLongClickListener longClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.build(this);
		overlays.add(o);
		overlaysChanged();
		return o;
	}

	void removeOverlay(Overlay o) {
		overlays.remove(o);
		overlaysChanged();
	}

	public void clear() {
		overlays.clear();
		overlaysChanged();
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.apply(status, view.mapWidth(), view.mapHeight());
		OnMapStatusChangeListener l = statusListener;
		if (l != null) l.onMapStatusChangeStart(status);
		status = s;
		view.statusChanged();
		if (l != null) {
			l.onMapStatusChange(s);
			l.onMapStatusChangeFinish(s);
		}
	}

	public void animateMapStatus(final MapStatusUpdate update) {
		// Nothing is animated: the whole change lands in one step on the main thread, with start,
		// change and finish told at once, where the real map moves there gradually.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setMapStatus(update);
			}
		});
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		overlaysChanged();
	}

	boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		overlaysChanged();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/** The stand-in ignores the setting. */
	public void setBuildingsEnabled(boolean enabled) {
	}

	/** The stand-in ignores the setting. */
	public void setTrafficEnabled(boolean enabled) {
	}

	/** The stand-in ignores the setting. */
	public void setMapType(int type) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener l) {
		dragListener = l;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l) {
		longClickListener = l;
	}

	void overlaysChanged() {
		view.overlaysChanged();
	}

	// Web Mercator: a world of 256 * 2^zoom pixels.
	static double worldX(double lon, float zoom) {
		return (lon + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double worldY(double lat, float zoom) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	static LatLng fromWorld(double x, double y, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double n = Math.PI * (1 - 2 * y / size);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
	}
}
