package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Baidu search SDK's RoutePlanSearch (the route service can't be had here). A
 * walking search answers with one route: the straight line from start to end;
 * RESULT_NOT_FOUND when an end has no point. The answer is posted
 * to the main thread and goes to the listener set at that time; none after destroy.
 */
public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		LatLng a = option.from == null ? null : option.from.location;
		LatLng b = option.to == null ? null : option.to.location;
		if (a != null && b != null) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.lines = Collections.singletonList(new WalkingRouteLine(Arrays.asList(a, b)));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
