// Part of the route result stand-ins (Driving/Transit/WalkingRouteResult of the Baidu search SDK).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** The planned line, or none (ST_EN_TOO_NEAR) when start and end are too near. */
class RouteResult<L> extends SearchResult {
	private final List<L> lines = new ArrayList<L>();

	RouteResult(L line) {
		error = line == null ? ERRORNO.ST_EN_TOO_NEAR : ERRORNO.NO_ERROR;
		if (line != null)
			lines.add(line);
	}

	public List<L> getRouteLines() {
		return lines;
	}
}
