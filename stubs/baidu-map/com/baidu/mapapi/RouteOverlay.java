/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The layer that draws one route of a route search.
 */
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {

	private final MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Only stored; the SDK draws the route.
	 */
	public void setData(MKRoute route) {
		this.route = route;
	}
}
