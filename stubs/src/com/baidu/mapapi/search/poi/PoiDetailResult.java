package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK's PoiDetailResult: the details of one place (a type only here). */
public class PoiDetailResult extends SearchResult {
}
