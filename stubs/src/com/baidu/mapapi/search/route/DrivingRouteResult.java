// Stand-in for the Baidu search SDK's DrivingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> lines;

	/** The error, with the one line when it is NO_ERROR. */
	DrivingRouteResult(ERRORNO error, DrivingRouteLine line) {
		this.error = error;
		lines = line == null ? Collections.<DrivingRouteLine>emptyList() : Collections.singletonList(line);
	}

	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}
}
