/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * A start or end node of a route search.
 */
package com.baidu.mapapi;

public class MKPlanNode {

	public GeoPoint pt;
}
