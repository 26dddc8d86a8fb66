// Stand-in for the Baidu navigation SDK's RoutePlanModel.
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

/** The start and end of the planned navigation. */
public class RoutePlanModel {
	private RoutePlanNode start, end;

	public RoutePlanNode getStartNode() {
		return start;
	}

	public RoutePlanNode getEndNode() {
		return end;
	}

	public String getStartName(Context context, boolean shortName) {
		return start.name;
	}

	public String getEndName(Context context, boolean shortName) {
		return end.name;
	}
}
