// Stand-in for the Baidu search SDK's route step base class.
package com.baidu.mapapi.search.core;

/** One step of a route line: its instruction and the nodes where it begins and ends. */
public class RouteStep {
	private final String instructions;
	private final RouteNode entrance, exit;

	protected RouteStep(String instructions, RouteNode entrance, RouteNode exit) {
		this.instructions = instructions;
		this.entrance = entrance;
		this.exit = exit;
	}

	public String getInstructions() {
		return instructions;
	}

	public RouteNode getEntrace() {
		return entrance;
	}

	public RouteNode getExit() {
		return exit;
	}
}
