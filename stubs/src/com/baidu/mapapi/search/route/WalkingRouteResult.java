package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for the Baidu search SDK's WalkingRouteResult: the walking routes found (null when none). */
public class WalkingRouteResult extends SearchResult {
	List<WalkingRouteLine> lines;

	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}
}
