package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Marker: an image at a point; it may be moved from any thread. */
public class Marker extends Overlay {
	private volatile LatLng position;
	private volatile boolean visible = true;
	private final BitmapDescriptor icon;
	final int zIndex;
	final boolean draggable;

	Marker(BaiduMap map, MarkerOptions o) {
		super(map);
		position = o.position;
		icon = o.icon;
		zIndex = o.zIndex;
		draggable = o.draggable;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.overlaysChanged();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		map.overlaysChanged();
	}

	public boolean isVisible() {
		return visible;
	}

	/** The marker's image, or null. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
