// Stand-in for the Baidu search SDK's PoiSortType.
package com.baidu.mapapi.search.poi;

/** Order of a nearby search; without one the results keep the data file's order. */
public enum PoiSortType {
	distance_from_near_to_far
}
