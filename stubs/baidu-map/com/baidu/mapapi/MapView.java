/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * A plain view (nothing is rendered) that inflates from layout XML and keeps the map state: the
 * controller (centre and zoom), satellite mode and the overlay list. A drag pans the centre.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean satellite;
	private boolean builtInZoomControls;
	private boolean drawOverlayWhenZooming;
	private float lastX, lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(controller.center, controller.zoom, getWidth(), getHeight());
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		drawOverlayWhenZooming = on;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动地图：手指下的点跟着手指走
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			controller.animateTo(getProjection().fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}
}
