// Stand-in for the Baidu search SDK's TransitRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	public static class TransitStep extends RouteStep {
		TransitStep(String instructions, RouteNode entrance, RouteNode exit) {
			super(instructions, entrance, exit);
		}
	}

	TransitRouteLine(List<TransitStep> steps, int distance, int duration) {
		super(steps, distance, duration);
	}
}
