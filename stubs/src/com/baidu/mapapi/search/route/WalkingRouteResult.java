// Stand-in for the Baidu search SDK's WalkingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> lines;

	/** The error, with the one line when it is NO_ERROR. */
	WalkingRouteResult(ERRORNO error, WalkingRouteLine line) {
		this.error = error;
		lines = line == null ? Collections.<WalkingRouteLine>emptyList() : Collections.singletonList(line);
	}

	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}
}
