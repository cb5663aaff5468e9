/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The geo search. Answers come to the listener on the main thread, after the call returns.
 * reverseGeocode answers with the point asked and an address made from its coordinates (there is
 * no address data here); poiSearchInCity has no POI data and answers with an error code.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {

	/** 没有数据可查 */
	private static final int ERROR_NO_DATA = 100;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null && listener != null;
	}

	public int reverseGeocode(final GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		double lat = point.getLatitudeE6() / 1E6, lon = point.getLongitudeE6() / 1E6;
		info.strAddr = String.format(Locale.US, "%s%.6f, %s%.6f", lat >= 0 ? "北纬" : "南纬", Math.abs(lat),
				lon >= 0 ? "东经" : "西经", Math.abs(lon));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		if (listener == null || key == null) {
			return -1;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(null, 0, ERROR_NO_DATA);
			}
		});
		return 0;
	}
}
