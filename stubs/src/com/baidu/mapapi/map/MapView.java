package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (the SDK and its map tiles can't be had here): a
 * FrameLayout whose children are [0] the map surface, which draws the BaiduMap's overlays and
 * my-location over a plain background, [1] the logo, [2] zoom controls that zoom the map in and
 * out, and [3] the scale. A long press on the surface (a held touch, or performLongClick at the
 * last touched point, else the centre) starts dragging a draggable marker under it, or else tells
 * the map's long click listener the point pressed.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final Surface surface;
	private final TextView scale;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new Surface(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView logo = new TextView(context);
		logo.setText("百度地图");
		logo.setTextColor(Color.DKGRAY);
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		ZoomControls zoom = new ZoomControls(context);
		zoom.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
			}
		});
		zoom.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
			}
		});
		addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		scale = new TextView(context);
		scale.setTextColor(Color.DKGRAY);
		addView(scale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		statusChanged();
	}

	public BaiduMap getMap() {
		return map;
	}

	// No tiles are loaded here, so there is nothing to pause, resume or free.
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	void overlaysChanged() {
		surface.postInvalidate();
	}

	/** Shows the ground length of 100 pixels at the centre, then redraws. */
	void statusChanged() {
		MapStatus s = map.getMapStatus();
		double m = groundMetres(100, s.target.latitude, s.zoom);
		scale.setText(m >= 1000 ? Math.round(m / 100) / 10.0 + "公里" : Math.round(m) + "米");
		surface.invalidate();
	}

	/** The ground length in metres of so many pixels at the latitude and zoom (a world of 256 * 2^zoom pixels). */
	private static double groundMetres(double pixels, double latitude, float zoom) {
		return pixels * 40075016.686 * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, zoom));
	}

	private class Surface extends View implements View.OnLongClickListener {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastX = Float.NaN, lastY = Float.NaN;
		private Marker dragged;

		Surface(Context context) {
			super(context);
			setOnLongClickListener(this);
		}

		private float[] toScreen(LatLng p, MapStatus s) {
			return new float[] { (float) (getWidth() / 2.0 + BaiduMap.worldX(p.longitude, s.zoom) - BaiduMap.worldX(s.target.longitude, s.zoom)),
					(float) (getHeight() / 2.0 + BaiduMap.worldY(p.latitude, s.zoom) - BaiduMap.worldY(s.target.latitude, s.zoom)) };
		}

		private LatLng fromScreen(float x, float y) {
			MapStatus s = map.getMapStatus();
			if (Float.isNaN(x) || getWidth() == 0) return s.target;
			return BaiduMap.fromWorld(BaiduMap.worldX(s.target.longitude, s.zoom) + x - getWidth() / 2.0,
					BaiduMap.worldY(s.target.latitude, s.zoom) + y - getHeight() / 2.0, s.zoom);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			MapStatus s = map.getMapStatus();
			List<Overlay> overlays = map.getOverlays();
			canvas.drawColor(0xfff2efe9);
			paint.setStyle(Paint.Style.STROKE);
			// Only polylines and markers are drawn; any other overlay kind stays in the list but
			// never shows, unlike on the real map.
			for (Overlay o : overlays) {
				if (!(o instanceof Polyline)) continue;
				Polyline l = (Polyline) o;
				Path path = new Path();
				for (int i = 0; i < l.getPoints().size(); i++) {
					float[] p = toScreen(l.getPoints().get(i), s);
					if (i == 0) path.moveTo(p[0], p[1]);
					else path.lineTo(p[0], p[1]);
				}
				paint.setColor(l.color);
				paint.setStrokeWidth(l.width);
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			for (int z = Integer.MIN_VALUE;;) {
				// Markers are drawn by rising zIndex, each with its image's bottom centre on the point.
				int next = Integer.MAX_VALUE;
				for (Overlay o : overlays) {
					if (!(o instanceof Marker)) continue;
					Marker m = (Marker) o;
					if (m.zIndex > z && m.zIndex < next) next = m.zIndex;
					if (m.zIndex != z || !m.isVisible()) continue;
					float[] p = toScreen(m.getPosition(), s);
					Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap();
					if (b != null) {
						canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] - b.getHeight(), null);
					} else {
						paint.setColor(Color.RED);
						canvas.drawCircle(p[0], p[1], 12, paint);
					}
				}
				if (next == Integer.MAX_VALUE) break;
				z = next;
			}
			MyLocationData d = map.getLocationData();
			if (map.isMyLocationEnabled() && d != null) {
				float[] p = toScreen(new LatLng(d.latitude, d.longitude), s);
				float metresPerPixel = (float) groundMetres(1, d.latitude, s.zoom);
				paint.setColor(0x402080ff);
				canvas.drawCircle(p[0], p[1], Math.max(10, d.accuracy / metresPerPixel), paint);
				paint.setColor(0xff2080ff);
				canvas.drawCircle(p[0], p[1], 10, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				lastX = e.getX();
				lastY = e.getY();
			}
			if (dragged != null) {
				Marker m = dragged;
				m.setPosition(fromScreen(e.getX(), e.getY()));
				int a = e.getActionMasked();
				if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) dragged = null;
				if (map.dragListener != null) {
					if (dragged == null) map.dragListener.onMarkerDragEnd(m);
					else map.dragListener.onMarkerDrag(m);
				}
				return true;
			}
			return super.onTouchEvent(e);
		}

		@Override
		public boolean onLongClick(View v) {
			MapStatus s = map.getMapStatus();
			float x = Float.isNaN(lastX) ? getWidth() / 2f : lastX, y = Float.isNaN(lastY) ? getHeight() / 2f : lastY;
			for (Overlay o : map.getOverlays()) {
				if (!(o instanceof Marker) || !((Marker) o).draggable || !((Marker) o).isVisible()) continue;
				float[] p = toScreen(((Marker) o).getPosition(), s);
				if (Math.hypot(p[0] - x, p[1] - y) <= 48) {
					dragged = (Marker) o;
					if (map.dragListener != null) map.dragListener.onMarkerDragStart(dragged);
					return true;
				}
			}
			if (map.longClickListener != null) map.longClickListener.onMapLongClick(fromScreen(lastX, lastY));
			return true;
		}
	}
}
