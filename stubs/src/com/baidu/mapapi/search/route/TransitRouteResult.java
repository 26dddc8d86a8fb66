// Stand-in for the Baidu search SDK's TransitRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class TransitRouteResult extends SearchResult {
	private final List<TransitRouteLine> lines;

	/** The error, with the one line when it is NO_ERROR. */
	TransitRouteResult(ERRORNO error, TransitRouteLine line) {
		this.error = error;
		lines = line == null ? Collections.<TransitRouteLine>emptyList() : Collections.singletonList(line);
	}

	public List<TransitRouteLine> getRouteLines() {
		return lines;
	}
}
