package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu search SDK's DrivingRouteResult (a type only here). */
public class DrivingRouteResult extends SearchResult {
}
