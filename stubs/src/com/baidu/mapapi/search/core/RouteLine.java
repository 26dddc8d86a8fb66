// Stand-in for the Baidu search SDK's RouteLine.
package com.baidu.mapapi.search.core;

import java.util.List;

/** A route from start to end: its steps, length in metres and duration in seconds. */
public class RouteLine<T extends RouteStep> {
	private final List<T> steps;
	private final int distance, duration;

	protected RouteLine(List<T> steps, int distance, int duration) {
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public List<T> getAllStep() {
		return steps;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
