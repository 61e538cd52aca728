package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager (the SDK, its native engine and its
 * turn-by-turn screen can't be had here). initEngine reports a passed key check and a started and
 * finished engine. launchNavigator hands the route to the listener's onJumpToNavigator, on the
 * main thread after it returns, as a Bundle with the KEY_* entries below, for the app's own
 * navigator screen to show.
 */
public class BaiduNaviManager {
	public static final String KEY_START_NAME = "start_name", KEY_END_NAME = "end_name",
			KEY_ROUTE_PLAN = "route_plan", KEY_DISTANCE = "distance";

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void initEngine(Activity activity, String sdcardPath, final BNaviEngineManager.NaviEngineInitListener listener,
			final LBSAuthManagerListener auth) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Status 0 means the key check passed; this stub reports it without checking any
				// key, unlike the SDK.
				if (auth != null) auth.onAuthResult(0, "");
				if (listener != null) {
					listener.engineInitStart();
					listener.engineInitSuccess();
				}
			}
		});
	}

	/** routePlanMode is kept as KEY_ROUTE_PLAN; KEY_DISTANCE is the straight-line distance in metres. */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int routePlanMode, boolean flag,
			int extra, final OnStartNavigationListener listener) {
		// The activity, flag and extra arguments go unused here, and no route is planned, unlike
		// the SDK.
		final Bundle b = new Bundle();
		b.putString(KEY_START_NAME, start.getName());
		b.putString(KEY_END_NAME, end.getName());
		b.putInt(KEY_ROUTE_PLAN, routePlanMode);
		b.putInt(KEY_DISTANCE, (int) Math.round(DistanceUtil.getDistance(new LatLng(start.getLatitude(), start.getLongitude()),
				new LatLng(end.getLatitude(), end.getLongitude()))));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onJumpToNavigator(b);
			}
		});
	}
}
