/*
 * Shows a map that follows the device location, looks up repair shops by keyword and can draw a
 * driving route. onCreate gets or creates the Baidu map manager on the application, builds the map
 * and overlays, and registers one search listener that handles every POI and route result. The
 * listeners and buttons share state held in fields: myLocation holds the latest fix, point holds
 * the first POI found, and routeOverlay holds the last drawn route. onResume starts location
 * updates and the manager, and onPause stops them in reverse order.
 */
package com.veltanor.autobang.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.MyApplication;
import com.veltanor.autobang.condition.MyItemizedOverlay;

/** 
 *  地图
 */
public class MapViewActivity extends MapActivity {

	private MapView mv;//地图引用
	private MapController mapCtrl; // 地图控制器

	private Location myLocation; // 我的位置
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;
	/**
	 * Created when the field is set but only usable after the init call in onCreate binds it to
	 * the map manager and the result listener.
	 */
	private MKSearch mSearch = new MKSearch();
	/**
	 * Holds the last drawn route so the next driving result can remove it before adding its own.
	 */
	private RouteOverlay routeOverlay = null;
	/**
	 * Search keyword passed in the "shopinfo" extra; when it is null the shop button searches for
	 * the default keyword instead.
	 */
	private String shopInfo;
	
	private MapViewActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.form_map);
		context = this;
		
		MyApplication app = (MyApplication)this.getApplication();
		// The manager lives on the application, so it is created and initialised once with the app
		// key and then reused by later instances of this screen.
		if (app.mBMapMan == null){
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,new MyApplication.MyGeneralListener());
		}
		// Started here and again in onResume, and stopped in onPause.
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		
        mv = (MapView)findViewById(R.id.myMapView1);
        mapCtrl = mv.getController();
        // Opening zoom level; the built-in controls enabled next let the user change it.
        mapCtrl.setZoom(13);
        mv.setBuiltInZoomControls(true);
        mv.setDrawOverlayWhenZooming(true);
        
    	mLocationOverlay = new MyLocationOverlay(this,mv);
    	mv.getOverlays().add(0, mLocationOverlay);
    	
    	Drawable drawable = context.getResources().getDrawable(R.drawable.point);
		myItemizedOverlay = new MyItemizedOverlay(drawable, context,mv);
		
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Only the first fix recenters the map; later fixes just update myLocation, so
					// the view does not jump while the user is panning.
					if (myLocation == null) {
						// GeoPoint takes integer microdegrees; for example, latitude 31.2304
						// becomes 31230400.
						GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
						mapCtrl.animateTo(pt);
					}
					myLocation = location;
				}
			}
		};

		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int errorCode) {
			}

			@Override
			public void onGetDrivingRouteResult(
					MKDrivingRouteResult resultRouteLine, int errorCode) {
				// Error code 0 with a non-null result is the only success case; anything else
				// shows a "not found" toast.
				if (errorCode == 0 && resultRouteLine != null) {
					RouteOverlay tempRouteOverlay = new RouteOverlay(MapViewActivity.this.context, mv);
					// Only the first route of the first plan is drawn.
					tempRouteOverlay.setData(resultRouteLine.getPlan(0).getRoute(0));
					//清除其他路线图层
					try{
						// On the first result routeOverlay is still null; any exception from the
						// removal is swallowed so the new route is still added.
						mv.getOverlays().remove(routeOverlay);
					}catch(Exception e){}
					MapViewActivity.this.mv.getOverlays().add(0,tempRouteOverlay);
					MapViewActivity.this.mv.invalidate();

					//移动到终点
					mv.getController().animateTo(resultRouteLine.getEnd().pt);
					// Stored after the new route is added so the next result removes this one.
					routeOverlay = tempRouteOverlay;
					
					
				} else {
					Toast.makeText(MapViewActivity.this.context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult result,
					int totalPoiNum, int errorCode) {
				if (errorCode != 0 || result == null){
					CommonTools.alert(MapViewActivity.this.context, "没有匹配区域");
					return;
				}else{
					if (result.getCurrentNumPois() > 0) {
						PoiOverlay poiOverlay = new PoiOverlay(MapViewActivity.this.context, mv);
						poiOverlay.setData(result.getAllPoi());
	
						// Clearing removes every overlay, including the my-location overlay and
						// any drawn route, so only the POI markers remain.
						mv.getOverlays().clear();
						mv.getOverlays().add(0,poiOverlay);
						mv.invalidate();
	
						// Keeping the first POI makes later shop-button taps recenter on it
						// instead of searching again.
						point = result.getPoi(0).pt;
						mv.getController().animateTo(point);
						
					}else if (result.getCityListNum() > 0) {
						// For cities A and B, the message becomes "在A,B,找到结果"; the trailing comma
						// is kept.
						String strInfo = "在";
						for (int i = 0; i < result.getCityListNum(); i++) {
							strInfo += result.getCityListInfo(i).city;
							strInfo += ",";
						}
						strInfo += "找到结果";
						CommonTools.alert(MapViewActivity.this.context, strInfo);
						return;
					}
				}
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult transitResult,	int errorCode) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult walkingResult,int errorCode) {
			}
			
		});
		
		//返回按钮处理
		Button view_back = (Button)findViewById(R.id.form_back);
		view_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MapViewActivity.this.finish();
			}			
		});
		
		//商户
		Button shoplocation = (Button)findViewById(R.id.map_shoplocation);
		shoplocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Searches only until a POI has been found; after that the button just recenters
				// on the stored point.
				if (point == null){
					try {
						// Uses an empty city string and shopInfo or the default keyword; a return
						// of -1 is reported as unrecognised shop info, and the results arrive in
						// onGetPoiResult.
						if (mSearch.poiSearchInCity("",shopInfo==null?"汽修":shopInfo) == -1){
							CommonTools.alert(MapViewActivity.this.context, "商户信息未能识别");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mapCtrl.animateTo(point);
				}
			}});
		
		//我的位置
		Button mylocation = (Button)findViewById(R.id.map_mylocation);
		mylocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does nothing until the first location fix has arrived.
				if (myLocation!= null){
					GeoPoint pt = new GeoPoint((int) (myLocation.getLatitude() * 1E6), (int) (myLocation.getLongitude() * 1E6));
					mapCtrl.animateTo(pt);
				}
			}});

		// Read last in onCreate, but button clicks can only come after onCreate returns, so the
		// value is in place by then.
		shopInfo = getIntent().getStringExtra("shopinfo");
	}
	
	MyItemizedOverlay myItemizedOverlay;
	private GeoPoint point;
	@Override
	protected void onPause() {
		
		MyApplication app = (MyApplication)this.getApplication();
		// Undoes onResume: stops updates to the listener, turns off the location and compass
		// overlay, then stops the manager.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		app.mBMapMan.stop();
		super.onPause();
	}
	@Override
	protected void onResume() {
		
		MyApplication app = (MyApplication)this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		app.mBMapMan.start();
		super.onResume();
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
