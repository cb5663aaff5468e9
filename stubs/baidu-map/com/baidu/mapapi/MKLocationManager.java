/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The map manager's location manager: it hands each listener on to Android's own
 * LocationManager (GPS and network providers, delivered on the main thread), so every fix Android
 * reports reaches the app's LocationListener as an android.location.Location.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager androidManager;
	private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		androidManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || registered.containsKey(listener)) {
			return;
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		registered.put(listener, forward);
		for (String provider : PROVIDERS) {
			try {
				androidManager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// 设备没有这个定位源（或没有权限）：只用其余的
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = registered.remove(listener);
		if (forward != null) {
			androidManager.removeUpdates(forward);
		}
	}
}
