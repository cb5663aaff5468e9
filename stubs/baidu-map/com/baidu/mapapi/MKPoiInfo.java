/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * One point of interest of a POI search.
 */
package com.baidu.mapapi;

public class MKPoiInfo {

	public GeoPoint pt;
}
