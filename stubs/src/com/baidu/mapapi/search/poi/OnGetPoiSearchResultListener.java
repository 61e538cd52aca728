package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener: told the answers of a PoiSearch. */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
