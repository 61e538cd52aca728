package com.baidu.mapapi.search.sug;

/** Stand-in for the Baidu search SDK's OnGetSuggestionResultListener: told the answer of a SuggestionSearch. */
public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
