/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * Turns a pixel of the map view into a GeoPoint from the centre and zoom (Web Mercator, 256-pixel
 * tiles: the world is 256 * 2^zoom pixels wide; the view's middle pixel is the centre).
 */
package com.baidu.mapapi;

public class Projection {

	private final double centerX, centerY, worldSize;
	private final int width, height;

	Projection(GeoPoint center, int zoom, int width, int height) {
		this.worldSize = 256.0 * Math.pow(2, zoom);
		this.width = width;
		this.height = height;
		double lon = center.getLongitudeE6() / 1E6, lat = center.getLatitudeE6() / 1E6;
		double sin = Math.sin(Math.toRadians(lat));
		centerX = (lon + 180) / 360 * worldSize;
		centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = centerX + (x - width / 2.0);
		double wy = centerY + (y - height / 2.0);
		double lon = wx / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
