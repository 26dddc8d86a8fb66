// Stand-in for the Baidu search SDK's SearchResult.
package com.baidu.mapapi.search.core;

/** Base of every search answer: its error code. */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR, NOT_SUPPORT_BUS, ST_EN_TOO_NEAR
	}

	public ERRORNO error;
}
