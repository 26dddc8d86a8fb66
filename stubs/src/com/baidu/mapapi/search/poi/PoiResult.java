// Stand-in for the Baidu search SDK's PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** One page of a POI search and the number of all matches. */
public class PoiResult extends SearchResult {
	private final List<PoiInfo> page;
	private final int total;

	PoiResult(List<PoiInfo> page, int total) {
		this.page = page;
		this.total = total;
		error = total == 0 ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<PoiInfo> getAllPoi() {
		return page;
	}

	public int getTotalPoiNum() {
		return total;
	}
}
