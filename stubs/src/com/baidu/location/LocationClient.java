package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (its location service can't be had here).
 * While started it reads the newest last known location of the device's enabled providers from
 * Android's LocationManager (the gps provider only when the option opens GPS) and tells every
 * listener, on the main thread: first just after start, then every scan span. With a scan span
 * below 1000 ms it reports one fix only. Until the device has a location it retries every second
 * and reports nothing. Coordinates pass through as the device gives them. The city, and with
 * setIsNeedAddress(true) or setAddrType("all") the address (city + address), are those of the
 * nearest place of the stub place table.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			BDLocation fix = locate();
			if (fix != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(fix);
			}
			if (started && (fix == null || option.scanSpan >= 1000)) handler.postDelayed(this, fix == null ? 1000 : option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String p : lm.getProviders(true)) {
			if (p.equals(LocationManager.GPS_PROVIDER) && !option.openGps) continue;
			try {
				// Only cached last known fixes are read and no updates are requested, so a fix can
				// be old or never come, unlike the real client, which actively locates.
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (best == null) return null;
		Places.Place near = Places.nearest(new LatLng(best.getLatitude(), best.getLongitude()));
		String city = near == null ? null : near.city;
		String addr = near != null && (option.needAddress || "all".equals(option.addrType)) ? near.city + near.address : null;
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), city, addr);
	}
}
