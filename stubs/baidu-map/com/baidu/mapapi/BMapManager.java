/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls. The manager keeps the listener it was
 * initialised with; there is no key check to pass here. Its location manager hands on to
 * Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	private final Application context;
	private MKGeneralListener listener;
	private boolean started;
	private MKLocationManager locationManager;

	public BMapManager(Application context) {
		this.context = context;
	}

	/**
	 * This stub stores the listener but never calls it, while the Baidu SDK reports key and
	 * network errors to it.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		stop();
		listener = null;
	}
}
