/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
