/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The geo search. Answers come to the listener on the main thread, after the call returns.
 * reverseGeocode answers with the point asked and an address made from its coordinates (there is
 * no address data here); poiSearchInCity looks the keyword up in a small place table of its own
 * (the seed shops' addresses, a few repair shops and landmarks) and answers with every place whose
 * name or address holds it, or with an error code when none does.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {

	/** 没有数据可查 */
	private static final int ERROR_NO_DATA = 100;

	/** The places the POI search knows: name, address, city, latitude and longitude (degrees). */
	private static final Object[][] PLACES = {
			{ "朝阳汽修服务中心", "北京市朝阳区建国路88号", "北京", 39.9075, 116.4710 },
			{ "海淀快修店", "北京市海淀区中关村大街12号", "北京", 39.9760, 116.3160 },
			{ "城东汽修厂", "杭州市江干区艮山西路18号", "杭州", 30.2850, 120.2050 },
			{ "天安门", "北京市东城区东长安街", "北京", 39.9087, 116.3975 },
			{ "西湖", "杭州市西湖区龙井路1号", "杭州", 30.2460, 120.1500 },
			{ "杭州东站", "杭州市江干区天城路1号", "杭州", 30.2910, 120.2130 } };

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
		final MKPoiResult result = new MKPoiResult();
		for (Object[] place : PLACES) {
			boolean inCity = city == null || city.isEmpty() || city.contains((String) place[2]);
			if (inCity && (((String) place[0]).contains(key) || ((String) place[1]).contains(key))) {
				MKPoiInfo info = new MKPoiInfo();
				info.pt = new GeoPoint((int) Math.round((Double) place[3] * 1E6),
						(int) Math.round((Double) place[4] * 1E6));
				result.getAllPoi().add(info);
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result.getCurrentNumPois() > 0) {
					listener.onGetPoiResult(result, 0, 0);
				} else {
					listener.onGetPoiResult(null, 0, ERROR_NO_DATA);
				}
			}
		});
		return 0;
	}
}
