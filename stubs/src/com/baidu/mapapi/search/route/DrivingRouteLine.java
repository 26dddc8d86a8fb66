// Stand-in for the Baidu search SDK's DrivingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	public static class DrivingStep extends RouteStep {
		DrivingStep(String instructions, RouteNode entrance, RouteNode exit) {
			super(instructions, entrance, exit);
		}
	}

	DrivingRouteLine(List<DrivingStep> steps, int distance, int duration) {
		super(steps, distance, duration);
	}
}
