/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * A city where a POI search has matches.
 */
package com.baidu.mapapi;

public class MKCityListInfo {

	public String city;
}
