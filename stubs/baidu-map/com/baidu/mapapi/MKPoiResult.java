/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The answer of a POI search: the points found, or else the cities that have matches.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	private final ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public MKPoiInfo getPoi(int i) {
		return pois.get(i);
	}

	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int i) {
		return cities.get(i);
	}
}
