/*
 * Lets the user pick a location on a map and pass it to a follow-up screen. The user drags a pin
 * image over the map, or searches a keyword, or jumps to their own location fix. The point under
 * the pin's tip is reverse-geocoded, and the result appears in a confirmation dialog. Confirming
 * stores decimal-degree longitude and latitude strings plus an address label. Submit needs those
 * strings and forwards them to the activity that the "type" intent extra selects. Location
 * updates, the my-location overlay and the shared map manager are started in onResume and stopped
 * in onPause.
 */
package com.veltanor.autobang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.baidu.mapapi.Projection;
import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.MyApplication;

public class LocationGatherActivity extends MapActivity implements View.OnClickListener {

    /**
     * Public key names, but submit writes its extras under the literal keys "lng", "lat" and
     * "addr".
     */
    public static final String key_lng = "key_lng";
    public static final String key_lat = "key_lat";
    public static final String key_addr = "key_addr";

	/**
	 * Values expected in the "type" intent extra; they choose the title image, the submit
	 * background and submit's target activity, and any other value (default -1) keeps the layout
	 * defaults.
	 */
	public static final int type_baoyang = 1;
	public static final int type_daijia = 2;

    private LocationGatherActivity context;
    private LocationListener mLocationListener = null;//地图位置监听
    private MapView mv;
    private ViewGroup map_panel;
    private ImageView view_point;
    private Button view_back;
    private Button view_location; ///定位
    private TextView view_addrinfo;
    private Button view_submit;
    /**
     * Latest location fix. It stays null until the first fix arrives, which both triggers the
     * one-time centering in the listener and enables the locate button.
     */
    private Location myLocation;
    /**
     * Assigned only from the first result of a keyword search.
     */
    private GeoPoint point;
    private MKSearch mSearch = new MKSearch();
    private MapController mapCtrl;
    /**
     * Decimal-degree strings set only when the user confirms the address dialog; submit refuses to
     * continue while either is null.
     */
    private String lon, lat;
	private int type = -1;
    private int flag = 0;

    private ImageView view_title;
    private View view_keyword_panel;
    private MyLocationOverlay mLocationOverlay = null;//我的位置
    private  ImageView mapType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LocationGatherActivity.this;
        setContentView(R.layout.form_gather);
	    // getIntExtra already falls back to -1 when the extra is absent.
	    try{
		    type=getIntent().getIntExtra("type",-1);
	    }catch (Exception ee){}
        MyApplication app = (MyApplication)this.getApplication();
        // The map manager lives on the application object, so it is created and initialized once
        // and reused by later instances; it must exist before initMapActivity and mSearch.init
        // below.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new MyApplication.MyGeneralListener());
        }
        super.initMapActivity(app.mBMapMan);

        mv = (MapView)findViewById(R.id.myMapView1);
        mapCtrl = mv.getController();
        mapCtrl.setZoom(16);//地图的缩放倍数
        mv.setBuiltInZoomControls(true);//地图自带的放大缩小
        mv.setDrawOverlayWhenZooming(true);
        mv.setSatellite(false);//不使用卫星图

        // Added here, but only switched on and off in onResume and onPause.
        mLocationOverlay = new MyLocationOverlay(this, mv);//我的位置显示图层
        mv.getOverlays().add(mLocationOverlay);//地图上显示的图层

        mapType=(ImageView) findViewById(R.id.map_type);
        // The icon shows the mode a tap switches to; satellite was just turned off, so this starts
        // with map_weixing.
        if(mv.isSatellite()){
            mapType.setImageResource(R.drawable.map_ditu);
        }else{
            mapType.setImageResource(R.drawable.map_weixing);
        }
        mapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mv.isSatellite()){
                    mapType.setImageResource(R.drawable.map_weixing);
                    mv.setSatellite(false);
                }else{
                    mapType.setImageResource(R.drawable.map_ditu);
                    mv.setSatellite(true);
                }
            }
        });
        //当地图位置发生变化时的监听
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // Only the first fix recenters the map, converting degrees to microdegrees
                    // (39.915 becomes 39915000). getLocation reads the map projection when it
                    // runs, so the 500 ms delay lets the animation move the map first.
                    if (myLocation == null) {
                        GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
                        mapCtrl.animateTo(pt);//移动到某个位置
                        //延迟500ms
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                getLocation();
                            }
                        }, 500);
                    }
                    // Updated on every fix so the locate button always centers on the newest one.
                    myLocation = location;
                }
            }
        };

        // 反查地址
        mSearch.init(app.mBMapMan, new MKSearchListener() {
            @Override
            public void onGetAddrResult(MKAddrInfo addr, int err) {
                // Error code 0 means an address was found and opens the confirmation dialog; any
                // other code only shows an alert.
                if (err == 0) {
                    showConfirmView(addr);
                } else {
                    CommonTools.alert(context, "当前位置未能识别,请重新采集！");
                }
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult drivingResult, int error) {

            }

            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {
                // On success this clears every overlay, including the my-location layer, before
                // adding the POI layer, then zooms to 17, one step closer than the default 16. No
                // reverse geocode runs here, so lon/lat stay unchanged until the pin is moved or
                // the address text is tapped.
                if (error == 0 && res != null) {
                    if (res.getCurrentNumPois() > 0) {
                        PoiOverlay poiOverlay = new PoiOverlay(context, mv);
                        poiOverlay.setData(res.getAllPoi());
                        mv.getOverlays().clear();
                        mv.getOverlays().add(poiOverlay);
                        mv.invalidate();
                        point = res.getPoi(0).pt;
                        mv.getController().animateTo(point);
                        mapCtrl.setZoom(17);
                    } else if (res.getCityListNum() > 0) {
                        String strInfo = "在";
                        for (int i = 0; i < res.getCityListNum(); i++) {
                            strInfo += res.getCityListInfo(i).city;
                            strInfo += ",";
                        }
                        strInfo += "找到结果";
                        CommonTools.alert(context, strInfo);
                        return;
                    }
                }else{
                    CommonTools.alert(context,"没有匹配区域");
                }
            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult transitResult, int error) {

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult walkingResult, int error) {

            }

        });
        //地图滑动监听
        mv.setOnTouchListener(new View.OnTouchListener() {

            // Down and up positions of the current gesture, kept across events by the listener
            // instance.
            float x0 = 0, x1 = 0, y0 = 0, y1 = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x0 = event.getX();
                        y0 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        x1 = event.getX();
                        y1 = event.getY();
                        // A release within 5 px of the press on both axes counts as a tap and
                        // toggles the search panel; for example, down (100,200) and up (103,202)
                        // is a tap. A longer move is a pan and only hides the panel. Returning
                        // false lets the map still handle the pan.
                        if (Math.abs(x1 - x0) < 5 && Math.abs(y1 - y0) < 5) {
                            keywordSearchTouchVisible();
                        }else {
                            int visi=view_keyword_panel.getVisibility();
                            if( visi==View.VISIBLE){
                                view_keyword_panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_out));
                                view_keyword_panel.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        initUI();
    }

    /**
     * Shows or hides the keyword panel with the matching slide animation, depending on its current
     * visibility.
     */
    private void keywordSearchTouchVisible() {
        int visi=view_keyword_panel.getVisibility();
        if( visi==View.VISIBLE){
            view_keyword_panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_out));
            view_keyword_panel.setVisibility(View.GONE);
        }else{
            view_keyword_panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
            view_keyword_panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化UI控件
     */
    private void initUI() {
        view_title=(ImageView)findViewById(R.id.main_titlemsg);
	    if(type==type_baoyang){
		    view_title.setImageResource(R.drawable.img_title_baoyang);
	    }else if(type==type_daijia){
		    view_title.setImageResource(R.drawable.img_title_daijia);
	    }
        map_panel = (ViewGroup) findViewById(R.id.map_panel);
        view_point = (ImageView) findViewById(R.id.point);
        view_back = (Button) findViewById(R.id.form_back);
        view_location =(Button) findViewById(R.id.form_dingwei) ;
        view_addrinfo = (TextView) findViewById(R.id.gather_addrinfo);
        view_submit = (Button) findViewById(R.id.gather_submit);

        view_back.setOnClickListener(context);
        view_location.setOnClickListener(context);
        view_addrinfo.setOnClickListener(context);
        view_submit.setOnClickListener(context);

	    if(type==type_baoyang){
		    view_submit.setBackgroundResource(R.drawable.bg_baoyang_gather);
	    }else if(type==type_daijia){
		    view_submit.setBackgroundResource(R.drawable.bg_daijia_gather);
	    }

        //图片移动事件
        view_point.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int raw_x = (int) event.getRawX();
                final int raw_y = (int) event.getRawY();
                final int move = 10;
                int l = v.getLeft();
                int t = v.getTop();
                int w = v.getWidth();
                int h = v.getHeight();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(l>=0&&l+w<=map_panel.getWidth()&& t>=0&&t+h<=map_panel.getHeight()){
                            view_point.layout(raw_x - map_panel.getLeft()-w/2, raw_y - map_panel.getTop()-h, raw_x - map_panel.getLeft() + w-w/2, raw_y - map_panel.getTop() + h -h);

                        }
                        if ( l< 0) {
                            view_point.layout( move, t,w+move, t + h);

                        }
                        if ( t < 0) {
                            view_point.layout( l, move,l + w, h+move);

                        }
                        if (l + w > map_panel.getWidth()) {
                            view_point.layout( map_panel.getWidth()-w-move, t,map_panel.getWidth()-move, t + h);
                        }
                        if (t + h > map_panel.getHeight()) {

                            view_point.layout( l, map_panel.getHeight() - h-move,l + w, map_panel.getHeight()-move);
                        }

                        break;

                    // 松手时，查询地址
                    case MotionEvent.ACTION_UP:
                        if ( l< 0) {
                            view_point.layout( move, t,w+move, t + h);

                        }
                        if ( t < 0) {
                            view_point.layout( l, move,l + w, h+move);

                        }
                        if (l + w > map_panel.getWidth()) {
                            view_point.layout( map_panel.getWidth()-w-move, t,map_panel.getWidth()-move, t + h);
                        }
                        if (t + h > map_panel.getHeight()) {

                            view_point.layout( l, map_panel.getHeight() - h-move,l + w, map_panel.getHeight()-move);
                        }
                        getLocation();
                        break;

                }

                return true;

            }


        });

        // The panel starts hidden and is revealed by tapping the map.
        view_keyword_panel =  findViewById(R.id.map_search_panel);
        view_keyword_panel.setVisibility(View.GONE);
        final EditText view_searchcontent=(EditText) view_keyword_panel.findViewById(R.id.map_search_keyword);
        View view_clear=view_keyword_panel.findViewById(R.id.map_search_clear);
        Button view_search=(Button) view_keyword_panel.findViewById(R.id.map_search_submit);
        view_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_searchcontent.setText("");
            }
        });
        view_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword=view_searchcontent.getText().toString().trim();
                if(TextUtils.isEmpty(keyword)){
                    CommonTools.alertError(context,"请输入地理位置关键字!");
                }else{
                    // Results arrive asynchronously in onGetPoiResult.
                    mSearch.poiSearchInCity("",keyword);
                }
            }
        });

    }

    /**
     * Projects the pin's bottom-center pixel, its tip, to a map point and starts an asynchronous
     * reverse geocode answered in onGetAddrResult. For example, left 100, top 200, width 40 and
     * height 60 give pixel (120, 260).
     */
    private void getLocation() {
        CommonTools.alert(context, "正在采集，请稍后...");
        int top = view_point.getTop();
        int left = view_point.getLeft();
        Projection p = mv.getProjection();
        mSearch.reverseGeocode(p.fromPixels(left + view_point.getWidth() / 2, top + view_point.getHeight()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_back:
                context.back();
               break;
            case R.id.form_dingwei:
                // Does nothing until a fix has arrived; otherwise it recenters at zoom 16 and
                // geocodes the pin.
                if (myLocation != null) {
                    GeoPoint point = new GeoPoint((int) (myLocation.getLatitude() * 1e6), (int) (myLocation.getLongitude() * 1e6));
                    mapCtrl.animateTo(point);
                    mapCtrl.setZoom(16);
                    getLocation();
                }
                break;
            // Repeats getLocation's steps inline, so tapping the address text re-queries the pin's
            // current point.
            case R.id.gather_addrinfo:
                CommonTools.alert(context, "正在采集，请稍后...");
                int top = view_point.getTop();
                int left = view_point.getLeft();
                Projection p = mv.getProjection();
                mSearch.reverseGeocode(p.fromPixels(left + view_point.getWidth() / 2, top + view_point.getHeight()));
                break;

            case R.id.gather_submit:

                submit();

                break;
        }
    }

    /**
     * Forwards the confirmed coordinates and the displayed address text, and the type chooses the
     * target class. Without coordinates, it shows an error and pulses the address view from 1.5x
     * to normal size around its center for 200 ms; repeat count 1 plays the pulse twice.
     */
    private void submit() {
        if (lon != null && lat != null) {
            Intent intent = new Intent();
            intent.putExtra("lng", lon);
            intent.putExtra("lat", lat);
            intent.putExtra("addr", view_addrinfo.getText().toString());
	        switch (type){
		        case type_baoyang:
			        intent.setClass(context,BaoYangActivity.class);
			        break;
		        case type_daijia:
			        intent.setClass(context,DaiJiaActivity.class);
					break;
	        }
            next(intent);
        } else {
            CommonTools.alertError(context, "请先获取位置信息 ！");
            ScaleAnimation anim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            anim.setRepeatCount(1);
            view_addrinfo.startAnimation(anim);
        }
    }

    //确认位置
    private void showConfirmView(final MKAddrInfo addr) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_location_confirm, null);
        // 界面控件
        TextView view_addr = (TextView) view.findViewById(R.id.gather_addr);
        TextView view_lon = (TextView) view.findViewById(R.id.gather_lon);
        TextView view_lat = (TextView) view.findViewById(R.id.gather_lat);
        Button view_confirm = (Button) view.findViewById(R.id.gather_confirm);
        Button view_cancle = (Button) view.findViewById(R.id.gather_cancle);

        view_addr.setText(addr.strAddr);
        // Microdegrees divided by 1E6 give a double rendered as text, so 39915000 becomes
        // "39.915".
        view_lon.setText(addr.geoPt.getLongitudeE6() / 1E6 + "");
        view_lat.setText(addr.geoPt.getLatitudeE6() / 1E6 + "");
        //窗口控件
        final Dialog dia = createDialogView(view, true);

        view_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });

        view_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
                lon = addr.geoPt.getLongitudeE6() / 1E6 + "";
                lat = addr.geoPt.getLatitudeE6() / 1E6 + "";
                view_addrinfo.setText(addr.strAddr + " 附近");
            }
        });

    }

    /**
     * 创建 对话框
     */
    private Dialog createDialogView(View view, boolean cancleable) {
        Dialog dialogView = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(cancleable);
            dialogView = builder.create();
            dialogView.show();
            Window window = dialogView.getWindow();
            window.setBackgroundDrawableResource(R.drawable.transparent);
            window.setGravity(Gravity.CENTER);
            window.setCallback(null);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogView;
    }



    /**
     * Registers the location listener, enables the my-location overlay and compass, then starts
     * the shared map manager; onPause undoes each step.
     */
    @Override
    protected void onResume() {
        MyApplication app = (MyApplication)context.getApplication();
        // 注册定位事件
        app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        //启用我的位置和罗盘
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();
        app.mBMapMan.start();
        super.onResume();
    }

    /**
     * Mirrors onResume so no location updates or compass sensing continue while the activity is
     * not in the foreground.
     */
    @Override
    protected void onPause() {
        MyApplication app = (MyApplication)context.getApplication();
        // 取消位置更改监听
        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);

        mLocationOverlay.disableMyLocation();
        mLocationOverlay.disableCompass();
        app.mBMapMan.stop();

        System.gc();
        super.onPause();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * The back key goes through back() so leaving uses the same slide animation as the back
     * button; other keys keep default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            this.back();
            return true;
        }	else{
            return super.onKeyDown(keyCode,event);
        }
    }

    /**
     * Finishes with a right-slide transition, while next() opens screens with a left slide.
     */
    public void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void next(Intent intent){
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
