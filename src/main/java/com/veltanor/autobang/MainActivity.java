/*
 * The main screen: a two-page ViewFlipper (home and orders) whose indicator, title and back button
 * follow currIndex, plus a chain of AsyncTasks that load the user's cars, the chosen car's
 * violations and the order summary, and then check for an app update. On create, a stored phone
 * starts InitTask, which picks the current car from the "user" preferences and starts
 * LoadServerCarWeiZhangInfoTask; that task then runs checkUpdateTask, which can offer DownAppTask
 * to fetch and install a new APK. onNewIntent and onResume re-enter this chain when the shared
 * "user" preferences show an added car or a changed user or car. The static context and sp fields
 * let other classes and the static savePhone reach this instance and its preferences once onCreate
 * has run.
 */
package com.veltanor.autobang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.util.APKUtil;
import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.common.view.FlipperScrollView;
import com.veltanor.autobang.activity.AboutActivity;
import com.veltanor.autobang.activity.AppSetActivity;
import com.veltanor.autobang.activity.CarInfoAddActivity;
import com.veltanor.autobang.activity.DingDanListActivity;
import com.veltanor.autobang.activity.JiaZhaoNianShenActivity;
import com.veltanor.autobang.activity.LocationGatherActivity;
import com.veltanor.autobang.activity.MyCarsActivity;
import com.veltanor.autobang.activity.NianJianActivity;
import com.veltanor.autobang.activity.TongZhiZhongXinActivity;
import com.veltanor.autobang.activity.UserActivity;
import com.veltanor.autobang.activity.WeiZhangDaiBanActivity;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.MyGestureListener_MAIN;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.dao.DaoCarInfo;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.DingDanInfo;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
	
	/**
	 * Set in onCreate to the latest instance; ClickListener and checkUpdateTask reach the activity
	 * and its views through it.
	 */
	public static MainActivity context;
	
	private GestureDetector detector;
	
	//进入后台，回来之后
	private boolean isfirst=true;
	
	// 当前View下标
	private int currIndex = 0;
	/**
	 * Holds either the settings menu or the exit confirmation, whichever was created last; each
	 * menu handler dismisses it and sets it to null before opening another screen.
	 */
	private PopupWindow popwin;
	/**
	 * Update prompt window, kept apart from popwin so the update buttons dismiss only their own
	 * window.
	 */
	private PopupWindow popwin2;

	private ViewFlipper vf;
	/**
	 * Both scroll panels get the same GestureDetector in initUI, so a swipe on either page goes to
	 * MyGestureListener_MAIN.
	 */
	private FlipperScrollView listPanel ;
	private FlipperScrollView dingdanPanel ;
	
	/**
	 * The three actions below are the only ones onNewIntent reacts to; any other action is
	 * ignored.
	 */
	public static final String ACTION_ADDCAR = "ACTION_ADDCAR";
	public static final String ACTION_DINGDAN = "ACTION_DINGDAN";
	public static final String ACTION_MAIN = "ACTION_MAIN";
	
	private MyGestureListener_MAIN mGes;
	
	private View view_page1;
	private View view_page2;
	private ImageView view_title;
	private Button view_set;
	private Button view_back;
	private TextView view_pageinfo;
	
	private View btn_nianjiandaiban;
	private View btn_jiazhaonianshen;
	private View btn_baoyang;
	private View btn_daijia;
	
	private View view_local_yes;
	private View view_local_no;
	
	private TextView view_hpsf;
	private TextView view_chepaihao;
	private TextView view_weizhang_count;
	
	private TextView view_finish;
	private TextView view_execute;
	private TextView view_notconfirm;
	private Button view_dingdaninfo;
	private View view_dingdan_loading;
	
	/**
	 * Static so that savePhone can reach it; it is assigned only in onCreate, so savePhone needs
	 * an instance to have been created first.
	 */
	private static SharedPreferences sp;
	
	private ClickListener clickListener=new ClickListener();
	
	/**
	 * Current car, chosen by InitTask from the stored index; set to null when the user has no cars
	 * or loading fails, and onNewIntent checks for that before querying violations.
	 */
	public CarInfo car;
	
	/**
	 * Replaced as a whole by the violation tasks; main_local_yes passes it to
	 * WeiZhangDaiBanActivity only when it is non-empty.
	 */
	private List<WeiZhangInfo> wzinfos=new ArrayList<WeiZhangInfo>();
	
	/**
	 * Order list filled by LoadDingDanTask; dingdanInfo uses its emptiness together with
	 * isloading_dingdan to pick its message.
	 */
	private List<DingDanInfo> dds=new ArrayList<DingDanInfo>();
	
	/**
	 * Created by the update prompt's submit handler just before DownAppTask starts; DownAppTask
	 * updates and dismisses it.
	 */
	private ProgressDialog pd_down;
	
	/**
	 * Set true in LoadDingDanTask.onPreExecute and false in its onPostExecute, so it is true only
	 * while an order request is running.
	 */
	private boolean isloading_dingdan = false;
	/**
	 * Guard for order refreshes: a new LoadDingDanTask starts only when this is null or cancelled,
	 * and onPostExecute sets it back to null, so only one order request runs at a time.
	 */
	private LoadDingDanTask loadDingDanTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and sp must be set before initUI and setPageState, which use them.
		context=this;
		setContentView(R.layout.main);
		sp=context.getSharedPreferences("user", MODE_PRIVATE);
		initUI();
		setPageState();
		// With a stored phone the server car list is loaded, and the update check runs at the end
		// of that chain; without a phone the add-car panel is shown and the update check runs at
		// once.
		String userphone = sp.getString("sp_phone", "");
		if(!TextUtils.isEmpty(userphone)){
			showWaitDialog("正在初始化数据...", false);
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", userphone);
			new InitTask().execute(map);
		}else{
			view_local_yes.setVisibility(View.GONE);
			view_local_no.setVisibility(View.VISIBLE);
			new checkUpdateTask().execute();
		}
		// Makes the onResume that follows onCreate skip its reload, since the work above has
		// already started it.
		isfirst=true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// After a car is added, the car list, the current car and its violations are all reloaded
		// from the server.
		if(ACTION_ADDCAR.equals(action)){
			//添加车辆
			//初始化我的车辆和违章
			currIndex=0;
			setPageState();
			showWaitDialog("正在初始化数据...", false);
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", sp.getString("sp_phone", ""));
			new InitTask().execute(map);
		}else if(ACTION_DINGDAN.equals(action)){
			//进入查看订单
			//显示订单界面
			vf.setDisplayedChild(1);
			currIndex=1;
			setPageState();
		}else if(ACTION_MAIN.equals(action)){
			//返回
			//后退
			vf.setDisplayedChild(0);
			currIndex=0;
			setPageState();
			//查询违章
			String currcarid = sp.getString("currcarid", "");
			String newCarid = sp.getString("carid", "");
			// The violations are refreshed only when the stored car ids still match; when they
			// differ, the onResume that follows finds the same mismatch and reloads everything
			// through InitTask.
			if(car!=null && currcarid.equals(newCarid)){
				Map<String, String> map=new HashMap<String, String>();
				map.put("phone", sp.getString("sp_phone", ""));
				map.put("cid", car.getCid());
				new LoadServerCarWeiZhangInfoTask().execute(map);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
			// Only later resumes compare the stored ids. For example, curruserid "u1" and
			// sp_userid "u2" make it store "u2" and reload cars and orders; currcarid is brought
			// back in line with carid later, when InitTask picks a car.
			if(!isfirst){
				String curruid = sp.getString("curruserid", "");
				String newUid = sp.getString("sp_userid", "");
				
				String currcarid = sp.getString("currcarid", "");
				String newCarid = sp.getString("carid", "");
				
				String userphone = sp.getString("sp_phone", "");
				if(!TextUtils.isEmpty(userphone)){
	//				初始化我的车辆和违章
					if(!curruid.equals(newUid)||!currcarid.equals(newCarid)){
						Editor edit = sp.edit();
						edit.putString("curruserid", newUid);
						edit.commit();
						showWaitDialog("重新初始化数据...", false);
						Map<String, String> map = RequestUtil.getParams();
						map.put("phone", sp.getString("sp_phone", ""));
						new InitTask().execute(map);
						
						//刷新订单
						Map<String, String> p=RequestUtil.getParams();
						p.put("phone", sp.getString("sp_phone", ""));
						// Skips the order refresh while an earlier LoadDingDanTask has not
						// finished.
						if(loadDingDanTask==null||loadDingDanTask.isCancelled()){
							loadDingDanTask = new LoadDingDanTask();
							loadDingDanTask.execute(p);
						}
					}
				}else{
					// No stored phone: the screen returns to the add-car state, and clearing dds
					// makes dingdanInfo report no orders instead of opening an outdated list.
					view_local_yes.setVisibility(View.GONE);
					view_local_no.setVisibility(View.VISIBLE);
					car=null;
					dds.clear();
					
					view_finish.setText("0");
					view_execute.setText("0");
					view_notconfirm.setText("0");
				}
			}
			isfirst=false;
	}
	

	private void initUI() {
		vf=(ViewFlipper) findViewById(R.id.main_flipper);
		// A single GestureDetector built around the gesture listener and the flipper serves both
		// scroll panels; all clickable views share clickListener, which switches on the view id.
		mGes = new MyGestureListener_MAIN(context, vf);
		detector = new GestureDetector(mGes);
		listPanel=(FlipperScrollView) findViewById(R.id.main_list);
		dingdanPanel=(FlipperScrollView) findViewById(R.id.main_dingdan);
		listPanel.setGestureDetector(detector);
		dingdanPanel.setGestureDetector(detector);
		
		view_page1=findViewById(R.id.main_page1);
		view_page2=findViewById(R.id.main_page2);
		view_set=(Button) findViewById(R.id.main_set);
		view_set.setOnClickListener(clickListener);
		view_back=(Button) findViewById(R.id.main_back);
		view_back.setOnClickListener(clickListener);
		
		view_title=(ImageView) findViewById(R.id.main_titlemsg);
		view_pageinfo=(TextView) findViewById(R.id.main_pageinfo);
		
		btn_nianjiandaiban=findViewById(R.id.main_to_nianjiandaiban);
		btn_nianjiandaiban.setOnClickListener(clickListener);
		btn_jiazhaonianshen=findViewById(R.id.main_to_jiazhaonianshen);
		btn_jiazhaonianshen.setOnClickListener(clickListener);
		btn_baoyang=findViewById(R.id.main_to_baoyang);
		btn_baoyang.setOnClickListener(clickListener);
		btn_daijia=findViewById(R.id.main_to_daijia);
		btn_daijia.setOnClickListener(clickListener);
		
		view_local_yes=findViewById(R.id.main_local_yes);
		view_local_yes.setOnClickListener(clickListener);
		view_local_no=findViewById(R.id.main_local_no);
		view_local_no.setOnClickListener(clickListener);
		
		view_hpsf=(TextView) findViewById(R.id.main_no_tou);
		view_chepaihao=(TextView) findViewById(R.id.main_no);
		
		view_weizhang_count=(TextView) findViewById(R.id.main_weizhang_count);
		
		view_finish=(TextView) findViewById(R.id.main_dingdan_finish);
		view_execute=(TextView) findViewById(R.id.main_dingdan_execute);
		view_notconfirm=(TextView) findViewById(R.id.main_dingdan_notconfirm);
		view_dingdaninfo=(Button) findViewById(R.id.main_dingdaninfo);
		view_dingdaninfo.setOnClickListener(clickListener);
		
		view_dingdan_loading=findViewById(R.id.main_dingdan_loading);
	}
	
	private void dingdanInfo() {
		// An empty list gives a "still loading" message while isloading_dingdan is true and a "no
		// orders" message otherwise.
		if(dds.isEmpty()){
			if(isloading_dingdan){
				CommonTools.alertError(context, "正在加载订单信息!");
			}else{
				CommonTools.alertError(context, "暂无订单信息!");
			}
		}else{
			Intent in_dingdan=new Intent(context,DingDanListActivity.class);
			// The cast works because dds is an ArrayList; the list goes to DingDanListActivity
			// under the "data" extra.
			in_dingdan.putExtra("data",(Serializable)dds);
			next(in_dingdan);
		}
	}

	@SuppressWarnings("deprecation")
	private void showPopMenu() {
		// A new menu window is built on every call. It is 180dp wide after dip2px, and it sits
		// below view_set, moved left by half the button's width and down by 5dp.
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.pop_main_menu, null);
		View genghuancheliang=view.findViewById(R.id.main_pop_genghuancheliang);
		View tongzhizhongxin=view.findViewById(R.id.main_pop_tongzhizhongxin);
		View yingyongshezhi=view.findViewById(R.id.main_pop_yingyongshezhi);
		View wodezhanghu=view.findViewById(R.id.main_pop_wodezhanghu);
		View guanyuwomen=view.findViewById(R.id.main_pop_guanyuwomen);
		genghuancheliang.setOnClickListener(clickListener);
		tongzhizhongxin.setOnClickListener(clickListener);
		yingyongshezhi.setOnClickListener(clickListener);
		wodezhanghu.setOnClickListener(clickListener);
		guanyuwomen.setOnClickListener(clickListener);
		
		popwin=new PopupWindow(view,CommonTools.dip2px(context, 180),LayoutParams.WRAP_CONTENT);
		// PopupWindow closes on an outside touch only when it has a background drawable, so an
		// empty BitmapDrawable is set for that together with setOutsideTouchable.
		popwin.setBackgroundDrawable(new BitmapDrawable());
		popwin.setFocusable(true);
		popwin.setTouchable(true);
		popwin.setOutsideTouchable(true);
		popwin.showAsDropDown(view_set, -view_set.getWidth()/2, CommonTools.dip2px(context, 5));
	}
	
	/**
	 * The active page's indicator gets the highlight color and the other one white, and the back
	 * button is shown only on the orders page. Each time page 1 is entered with a stored phone,
	 * the order summary is fetched again unless a load is already running.
	 */
	public void setPageState(){
		switch (currIndex) {
		case 0:
			view_page1.setBackgroundColor(Color.parseColor("#CD0505"));
			view_page2.setBackgroundColor(Color.parseColor("#ffffff"));
			view_back.setVisibility(View.INVISIBLE);
			view_title.setImageResource(R.drawable.img_title_sijibang);
			view_pageinfo.setText("滑动屏幕进入我的订单");
			break;
		case 1:
			view_page1.setBackgroundColor(Color.parseColor("#ffffff"));
			view_page2.setBackgroundColor(Color.parseColor("#CD0505"));
			view_back.setVisibility(View.VISIBLE);
			view_title.setImageResource(R.drawable.img_title_dingdan);
			view_pageinfo.setText("滑动屏幕进入首页");
			
			//刷新订单
			String phone = sp.getString("sp_phone", "");
			if(!TextUtils.isEmpty(phone)){
				Map<String, String> map=RequestUtil.getParams();
				map.put("phone", phone);
				if(loadDingDanTask==null||loadDingDanTask.isCancelled()){
					loadDingDanTask = new LoadDingDanTask();
					loadDingDanTask.execute(map);
				}
			}
			break;
		}
	}
	
	class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.main_set:
				showPopMenu();
				break;
			case R.id.main_back:
				// After mGes.toLeft(), the flipper goes back one child, and currIndex is then read
				// back from the flipper so the page state matches the child that is really shown.
				mGes.toLeft();
				// 执行动画
				vf.showPrevious();
				int index = vf.getDisplayedChild();
				MainActivity.context.setCurrIndex(index);
				context.setPageState();
				break;
			case R.id.main_pop_genghuancheliang:
				if(popwin!=null&&popwin.isShowing()){
					popwin.dismiss();
					popwin=null;
				}
				Intent in_mycar=new Intent(context,MyCarsActivity.class);
				next(in_mycar);
				break;
			case R.id.main_pop_tongzhizhongxin:
				if(popwin!=null&&popwin.isShowing()){
					popwin.dismiss();
					popwin=null;
				}
				Intent in_tongzhizhongxin=new Intent(context,TongZhiZhongXinActivity.class);
				next(in_tongzhizhongxin);
				break;
			case R.id.main_pop_yingyongshezhi:
				if(popwin!=null&&popwin.isShowing()){
					popwin.dismiss();
					popwin=null;
				}
				Intent in_appset=new Intent(context,AppSetActivity.class);
				next(in_appset);
				break;
			case R.id.main_pop_wodezhanghu:
				if(popwin!=null&&popwin.isShowing()){
					popwin.dismiss();
					popwin=null;
				}
				Intent in_zhanghu=new Intent(context, UserActivity.class );
				next(in_zhanghu);
				break;
			case R.id.main_pop_guanyuwomen:
				if(popwin!=null&&popwin.isShowing()){
					popwin.dismiss();
					popwin=null;
				}
				Intent in_about=new Intent(context,AboutActivity.class);
				next(in_about);
				break;
			// Opens the violation screen with the current car and list; an empty list only shows
			// an alert.
			case R.id.main_local_yes:
				if(wzinfos.isEmpty()){
					CommonTools.alert(context, "暂无违章信息");
				}else{
					Intent wzdb_=new Intent(context, WeiZhangDaiBanActivity.class );
					wzdb_.putExtra("car", car);
					wzdb_.putExtra("data", (Serializable) wzinfos);
					next(wzdb_);
				}
				break;
			case R.id.main_local_no:
				Intent in_addcar = new Intent(context, CarInfoAddActivity.class);
				// The "car_type_server" action is passed on to CarInfoAddActivity.
				in_addcar.setAction("car_type_server"); 
				next(in_addcar);
				break;
			case R.id.main_to_nianjiandaiban:
				Intent njdb_=new Intent(context, NianJianActivity.class );
				next(njdb_);
				break;
			case R.id.main_to_jiazhaonianshen:
				Intent jzns_=new Intent(context, JiaZhaoNianShenActivity.class );
				next(jzns_);
				break;
			case R.id.main_to_baoyang:
				// Maintenance and driver service open the same LocationGatherActivity and differ
				// only in the "type" extra, 1 or 2.
				Intent bydl_=new Intent(context, LocationGatherActivity.class );
				bydl_.putExtra("type", 1);
				next(bydl_);
				break;
			case R.id.main_to_daijia:
				Intent djfw_=new Intent(context, LocationGatherActivity.class );
				djfw_.putExtra("type", 2);
				next(djfw_);
				break;
			case R.id.main_dingdaninfo:
				dingdanInfo();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Calls back() and then ends this app's own process, so the next launch starts again from
	 * onCreate.
	 */
	private void exit() {
		back();
		android.os.Process.killProcess(android.os.Process.myPid());    
	}
	
	/**
	 * Writes sp_phone only while sp_islogin is false; it uses the static sp from the last
	 * onCreate.
	 */
	public static void savePhone(String phone) {
		boolean flag = sp.getBoolean("sp_islogin", false);
		if(!flag){
		// 提交数据
			Editor edit = sp.edit();
			edit.putString("sp_phone", phone);
			edit.commit();
		}
	}

	/**
	 * Used by the back button handler; the caller has to follow it with setPageState for the
	 * screen to change.
	 */
	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is always consumed here and returns true; the app exits only from the
		// confirmation's submit button. The dialog is stored in popwin, so it replaces any menu
		// held there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View view = context.getLayoutInflater().inflate(
					R.layout.pop_comfim, null);
			popwin = createPopupWindow4panel(view, true);
			TextView content = (TextView) view.findViewById(R.id.msg_content);
			Button submit = (Button) view.findViewById(R.id.form_submit);
			Button cancle = (Button) view.findViewById(R.id.form_cancle);
			
			content.setText("是否退出应用?");
			submit.setText("退出");
			cancle.setText("返回");
			
			submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popwin.dismiss();
					exit();
				}
			});
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popwin.dismiss();
				}
			});

			popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
					0, 0);

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Loads the user's cars on a background thread with RequestUtil.getMyCars and updates the car
	 * panel on the UI thread.
	 */
	private class InitTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>{

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs=RequestUtil.getMyCars(context, params[0]);
			return rs;
		}
		
		@SuppressWarnings("unchecked")
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// Only state 1 with a non-empty list shows the car panel; every other result shows the
			// add-car panel and goes straight to the update check.
			if(result.state==1){
				List<CarInfo> list=(List<CarInfo>) result.objs;
				if(!list.isEmpty()){
					view_local_yes.setVisibility(View.VISIBLE);
					view_local_no.setVisibility(View.GONE);
					//获取当前车辆
					int position = sp.getInt("sp_selectcarindex", 0);
					if(position>list.size()-1||position<0){
						position=0;
					}
					car = list.get(position);
					//当前车辆
					view_hpsf.setText(car.getHpsf());
					view_chepaihao.setText(car.getHphm());
					view_weizhang_count.setText("0");
					
					
					// This local sp hides the static field but reads the same "user" file. Writing
					// the same id to currcarid and carid makes onResume and onNewIntent treat the
					// car as unchanged.
					SharedPreferences sp = context.getSharedPreferences("user", MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString("currcarid", car.getCid());
					edit.putString("carid", car.getCid());
					edit.commit();
					
					showWaitDialog("检索违章信息,请稍后...", true);
					Map<String,String> map=new HashMap<String, String>();
					map.put("phone", sp.getString("sp_phone", ""));
					map.put("cid", car.getCid());
					// When the violation query finishes it starts checkUpdateTask, so the update
					// check comes after car loading on every branch.
					new LoadServerCarWeiZhangInfoTask().execute(map);
				}else{
					view_local_yes.setVisibility(View.GONE);
					view_local_no.setVisibility(View.VISIBLE);
					car=null;
					new checkUpdateTask().execute();
				}
			}else{
				view_local_yes.setVisibility(View.GONE);
				view_local_no.setVisibility(View.VISIBLE);
				car=null;
				new checkUpdateTask().execute();
			}
		}
	}

	/**
	 * Streams the update URL to a fixed APK path under external storage, publishing percent
	 * progress to pd_down, and installs the file once the download ends.
	 */
	class DownAppTask extends AsyncTask<String,Integer,Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			FileOutputStream fos = null;
			InputStream is = null;
			try{
				File dir = new File(Environment.getExternalStorageDirectory()+"/veltanor");
				if(!dir.exists()){
					dir.mkdirs();
				}
				// Any earlier APK at the same path is deleted first, so the file holds only this
				// download.
				File file =new File(Environment.getExternalStorageDirectory()+"/veltanor/autobang.apk");
				if(file.exists()){
					file.delete();
				}
				fos = new FileOutputStream(file);
				URL url=new URL(params[0]);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				// Only a read timeout of 5000 ms is set here.
				conn.setReadTimeout(5*1000);
				conn.setRequestMethod("GET");
				int totallength=conn.getContentLength();
				is=conn.getInputStream();
				int len;
				int count=0;
				byte[] buffer=new byte[1024];
				while((len=(is.read(buffer)))!=-1){
					fos.write(buffer,0,len);
					count+=len;
					// Progress is count divided by the Content-Length, as a percent; for example
					// 512000 of 2048000 bytes gives 25.
					int value = (int) ((count / (float) totallength) * 100); 
					publishProgress(value);
				}
				pd_down.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
				// A failed download is not installed.
				pd_down.dismiss();
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute after
				// this method returns, so installAPK is never reached.
				cancel(false);
			}finally{
				try{
					if(fos!=null){
						fos.close();
					}
					if(is!=null){
						is.close();
					}
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Reached only when the loop ended without an exception; it installs from the same
			// path the loop wrote to.
			super.onPostExecute(result);
			APKUtil.installAPK(
					context,
					Environment.getExternalStorageDirectory()
							+ "/veltanor/autobang.apk");
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pd_down.setProgress(values[0]);
			pd_down.setMessage("下载..."+values[0]+"%");
		}
	}
	
	/**
	 * Result states: 1 when the JSON "status" is "0", 2 for any other status, 3 when an exception
	 * is thrown, 4 when RequestUtil.checkUpdate returns no stream. Only state 1 leads to any
	 * action.
	 */
	private class checkUpdateTask extends AsyncTask<String, Integer, ResponseInfo>{

		@Override
		protected ResponseInfo doInBackground(String... params) {
			ResponseInfo rm=new ResponseInfo();
			rm.state=1;
			try {
				InputStream is=RequestUtil.checkUpdate();
				if(is!=null){
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info;
					try{
						// Lines are joined without separators before the JSON is parsed.
						while ((info = br.readLine()) != null) {
							sb.append(info);
						}
					}finally{
						br.close();
					}
					Map map = JsonUtil.parseJsonObject(sb.toString());
					String status = (String) map.get("status");
					if("0".equals(status.trim())){
						rm.obj=map;
					}else{
						rm.state=2;
					}
				}else{
					rm.state=4;
					System.out.println("检查更新失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state=3;
			}
			return rm;
		}
		
		@SuppressWarnings("unused")
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			switch (result.state) {
			case 1:
				Map map=(Map) result.obj;
				try {
					String vercode = map.get("ver").toString();
					final String vername = map.get("ver_name").toString();
					String verremark = map.get("release_text").toString();
					String releasetime = map.get("release_time").toString();
					// Replaces the two characters backslash and slash with a plain slash, which
					// turns JSON-escaped slashes in the URL into normal ones.
					final String downurl = map.get("url").toString().replace("\\/", "/");
					int versionCode = CommonTools.getPackageInfo(context).versionCode;
					// For example, an installed versionCode of 5 and "ver" "6" shows the prompt,
					// while "5" shows nothing. A non-numeric "ver" ends in the
					// NumberFormatException handler below.
					if (versionCode < Integer.parseInt(vercode)) {
						//有更新的版本 
						View view = MainActivity.context.getLayoutInflater().inflate(
								R.layout.pop_send_comfim, null);
						popwin2 = createPopupWindow4panel(view, true);
						TextView content = (TextView) view.findViewById(R.id.msg_content);
						Button submit = (Button) view.findViewById(R.id.form_submit);
						Button cancle = (Button) view.findViewById(R.id.form_cancle);
						
						// Only the version name is URL-decoded; the release text is shown as
						// received.
						String msg="发现新版本，是否马上更新 ?\n\n    版本:"+URLDecoder.decode(vername)+"\n\r"+verremark+"\n\r";
						content.setText(msg);
						submit.setText("更新");
						cancle.setText("取消");
						
						submit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popwin2.dismiss();
								// pd_down has to exist before DownAppTask starts, because its
								// progress and finish steps use it.
								pd_down = new ProgressDialog(MainActivity.context);
								pd_down.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_img));
								pd_down.setTitle("更新中,请稍后...");
								pd_down.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pd_down.setMessage("下载...0%");
								pd_down.show();
								new DownAppTask().execute(downurl);
							}
						});
						
						cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popwin2.dismiss();
							}
						});

						popwin2.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
								0, 0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
			default:
				break;
			}
		}
	}
	
	/**
	 * Replaces wzinfos with the server's violations and shows their count. On failure it shows
	 * result.msg and keeps the previous list, and in both cases it goes on to the update check.
	 */
	class LoadServerCarWeiZhangInfoTask extends AsyncTask<Map<String,String>, Integer, ResponseInfo>{
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.getServerCarWeiZhangInfo(context,params[0]);
			return rs;
		}
		@SuppressWarnings("unchecked")
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if(result.state==1){
				wzinfos.clear();
				wzinfos.addAll((List<WeiZhangInfo>) result.objs);
				view_weizhang_count.setText(""+wzinfos.size());
			}else{
				CommonTools.alertError(context, result.msg);
			}
			new checkUpdateTask().execute();
		}
	}
	
	/**
	 * Works like the server variant but with RequestUtil.getLocalCarWeiZhangInfo; LoadLocalCarTask
	 * starts it with the car's own plate and identification fields.
	 */
	class LoadLocalCarWeiZhangInfoTask extends AsyncTask<Map<String,String>, Integer, ResponseInfo>{
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.getLocalCarWeiZhangInfo(context,params[0]);
			return rs;
		}
		@SuppressWarnings("unchecked")
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if(result.state==1){
				wzinfos.clear();
				wzinfos.addAll((List<WeiZhangInfo>) result.objs);
				view_weizhang_count.setText(""+wzinfos.size());
			}else{
				CommonTools.alertError(context, result.msg);
			}
			new checkUpdateTask().execute();
		}
	}
	
	/**
	 * Reads one car from DaoCarInfo by the "deviceid" entry in the default preferences, not in the
	 * "user" file; state 2 means no car was found.
	 */
	private class LoadLocalCarTask extends AsyncTask<Map,Integer,ResponseInfo>{
		
		@Override
		protected ResponseInfo doInBackground(Map... arg0) {
			ResponseInfo rs=new ResponseInfo();
			rs.state=1;
			try {
				DaoCarInfo dao=new DaoCarInfo(context);
				car = dao.queryById(PreferenceManager.getDefaultSharedPreferences(context).getString("deviceid", ""));
				// The DAO is closed right after the single query, so no connection is kept open by
				// this task.
				dao.close();
				rs.obj=car;
				if(rs.obj==null){
					rs.state=2;
				}
			} catch (Exception e) {
				view_local_yes.setVisibility(View.GONE);
				view_local_no.setVisibility(View.VISIBLE);
				car=null;
			}
			return rs;
		}
		
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if(result.state==1){
				view_local_yes.setVisibility(View.VISIBLE);
				view_local_no.setVisibility(View.GONE);
				
				showWaitDialog("检索违章信息,请稍后...", false);
				CarInfo info=(CarInfo) result.obj;
				car = info;
				view_hpsf.setText(info.getHpsf());
				view_chepaihao.setText(info.getHphm());
				
				// The query uses city, hpsf, hphm and hpzl, plus sbdm, which joins
				// getFadongjihao() and getChejiahao() with "|".
				Map<String, String> map = new HashMap<String, String>();
				map.put("city", car.getCity());
				map.put("hpsf", car.getHpsf());
				map.put("hphm", car.getHphm());
				map.put("sbdm", car.getFadongjihao()+"|"+car.getChejiahao());
				map.put("hpzl", car.getHpzl());
				new LoadLocalCarWeiZhangInfoTask().execute(map);
			}else{
				view_local_yes.setVisibility(View.GONE);
				view_local_no.setVisibility(View.VISIBLE);
				new checkUpdateTask().execute();
			}
		}
	}
	
	/**
	 * Fetches the order summary. onPreExecute sets the loading flag and shows the spinner, and
	 * onPostExecute fills the three counters and dds.
	 */
	class LoadDingDanTask extends AsyncTask<Map<String, String>, Void, ResponseInfo>{
		
		protected void onPreExecute() {
			super.onPreExecute();
			isloading_dingdan = true;
			view_dingdan_loading.setVisibility(View.VISIBLE);
		};
		
		@SuppressWarnings("unchecked")
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.listDingDanInfo(context,params[0]);
			return rs;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			isloading_dingdan = false;
			view_dingdan_loading.setVisibility(View.GONE);
			// State 1 carries the counters in result.obj as a map with "finish", "execute" and
			// "notconfirm" keys, and the orders in result.objs. Any other result sets the counters
			// to "0" but keeps the previous dds.
			if(result!=null&&result.state == 1){
				Map<String,String> map = (Map<String, String>) result.obj;
				view_finish.setText(map.get("finish"));
				view_execute.setText(map.get("execute"));
				view_notconfirm.setText(map.get("notconfirm"));
				
				dds.clear();
				dds.addAll((List<DingDanInfo>)result.objs);
			}else{
				view_finish.setText("0");
				view_execute.setText("0");
				view_notconfirm.setText("0");
			}
			// Clearing the reference lets the next setPageState or onResume start a new refresh.
			loadDingDanTask=null;
		}
	}
	
}
