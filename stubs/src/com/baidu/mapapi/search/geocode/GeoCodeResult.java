package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK's GeoCodeResult: the point of an address (a type only here). */
public class GeoCodeResult extends SearchResult {
}
