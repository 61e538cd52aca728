package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK's TransitRouteResult (a type only here). */
public class TransitRouteResult extends SearchResult {
}
