package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu search SDK's PoiSearch (the search service can't be had here). It finds
 * places in the stub place table (core.Places) by city and keyword, in table order, and answers
 * with the first page of PAGE_SIZE places: NO_ERROR; AMBIGUOUS_KEYWORD when the keyword is found
 * only in other cities; else RESULT_NOT_FOUND. The answer is posted to the main thread and goes to
 * the listener set at that time; none after destroy.
 */
public class PoiSearch {
	public static final int PAGE_SIZE = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		ArrayList<PoiInfo> found = new ArrayList<PoiInfo>();
		boolean elsewhere = false;
		for (Places.Place p : Places.all()) {
			if (!p.matches(option.keyword)) continue;
			if (!p.inCity(option.city)) {
				elsewhere = true;
			} else if (found.size() < PAGE_SIZE) {
				found.add(p.toPoiInfo());
			}
		}
		if (!found.isEmpty()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.pois = found;
		} else {
			result.error = elsewhere ? SearchResult.ERRORNO.AMBIGUOUS_KEYWORD : SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
