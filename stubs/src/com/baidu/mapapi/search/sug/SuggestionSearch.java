package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's SuggestionSearch (the search service can't be had here): up
 * to MAX places of the stub place table (core.Places) in the city whose name holds the keyword,
 * each as key (name), city and district. The answer is posted to the main thread and goes to the
 * listener set at that time (callers set it after the request); none after destroy.
 */
public class SuggestionSearch {
	public static final int MAX = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		List<SuggestionResult.SuggestionInfo> infos = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places.Place p : Places.all()) {
			if (infos.size() == MAX) break;
			if (option.keyword == null || option.keyword.length() == 0 || !p.name.contains(option.keyword) || !p.inCity(option.city)) continue;
			SuggestionResult.SuggestionInfo i = new SuggestionResult.SuggestionInfo();
			i.key = p.name;
			i.city = p.city;
			i.district = p.district;
			infos.add(i);
		}
		if (!infos.isEmpty()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.suggestions = infos;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
