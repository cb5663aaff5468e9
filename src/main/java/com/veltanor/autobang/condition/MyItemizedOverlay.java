/*
 * Holds map markers built from a list of GeoPoints for a Baidu map view. setData supplies the
 * points, then addLocation2OverlayItem turns each into an OverlayItem and calls populate, so that
 * size and createItem serve the new items. Taps are consumed and do nothing.
 */
package com.veltanor.autobang.condition;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.veltanor.autobang.activity.MapViewActivity;

import java.util.ArrayList;
import java.util.List;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    private MapViewActivity context;
    private MapView mv;
    private List<GeoPoint> data; 
    private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

    public MyItemizedOverlay(Drawable defaultMarker) {
	super(boundCenterBottom(defaultMarker));
    }

    public MyItemizedOverlay(Drawable defaultMarker, MapViewActivity context,
	    MapView mv) {
	this(defaultMarker);
	this.context = context;
	this.mv = mv;
	
    }

    @Override
    protected OverlayItem createItem(int i) {
	return mapOverlays.get(i);
    }

    @Override
    public int size() {
	return mapOverlays.size();
    }

    @Override
    public boolean onTap(int index) {
	return true;
    }

    public void addOverlay(OverlayItem overlay) {
	
	mapOverlays.add(overlay);
    }

    /**
     * Appends rather than replaces, so calling this twice with the same data doubles every marker;
     * a null list adds nothing and skips populate.
     */
    public void addLocation2OverlayItem(){
	if(data != null){
	    for (int i=0; i<data.size(); i++) {
		GeoPoint loc = data.get(i);
		OverlayItem overlayitem = new OverlayItem(loc, " ", " ");
		addOverlay(overlayitem);
	    }
	    this.populate();
	}
    }
    
    public void setData(List<GeoPoint> data) {
        this.data = data;
    }

    public List<GeoPoint> getData() {
        return data;
    }
    
}
