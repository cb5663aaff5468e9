/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The answer of a driving route search: its plans and end node.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKDrivingRouteResult {

	private final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
	private MKPlanNode end;

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	public MKPlanNode getEnd() {
		return end;
	}
}
