package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu search SDK's GeoCoder (the search service can't be had here). Reverse
 * geocoding answers with the city and address of the nearest place of the stub place table
 * (core.Places), or RESULT_NOT_FOUND when none lies within MAX_METRES. The answer is posted to
 * the main thread and goes to the listener set at that time; none after destroy.
 */
public class GeoCoder {
	public static final double MAX_METRES = 50000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Places.Place p = option.location == null ? null : Places.nearest(option.location);
		if (p != null && DistanceUtil.getDistance(option.location, p.location) <= MAX_METRES) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.address = p.city + p.address;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
