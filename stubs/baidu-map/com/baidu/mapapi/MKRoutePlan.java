/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * One plan of a driving route search: its routes.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoutePlan {

	private final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
