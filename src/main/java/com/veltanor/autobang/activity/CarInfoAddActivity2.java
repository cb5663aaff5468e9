/*
 * Collects a vehicle form, checks it and posts it to the server. onCreate starts InitTask, which
 * reads the online cities from DaoCityInfo or, if that table is empty, from
 * RequestUtil.getOnlineCity, and fills cities and cityNames. Picking a city in the list dialog
 * sets its hpsf and uses its type to choose which of the engine-number and frame-number panels are
 * shown. submit() requires only the fields whose panels are visible. A form that passes is sent by
 * AddCar2serverTask, which on state 1 saves the phone, sets RESULT_OK and goes back.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.common.util.RandomGUID;
import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.dao.DaoCityInfo;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.OnlineCityInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInfoAddActivity2 extends BaseActivity {

	private Button view_back, view_submit;
	private TextView view_city, view_hpsf, view_chexing;
	private EditText view_chepaihao, view_chejiahao, view_fadongjihao, view_lianxiren, view_lianxidianhua;
	private View view_panel_chejiahao, view_panel_fadongji;
	
	private SharedPreferences sp;
	
	/**
	 * Holds this activity so the inner tasks and listeners can pass it where a Context is needed.
	 */
	private CarInfoAddActivity2 context;
	private ClickListener clickListener = new ClickListener();
	private LayoutInflater inflater;
	/**
	 * Holds the list dialog that is currently open; each item click dismisses it and clears it, so
	 * every open builds a new one.
	 */
	private Dialog dialog;
	/**
	 * cities and cityNames are filled together in InitTask.onPostExecute, so row i of the city
	 * dialog corresponds to cities.get(i).
	 */
	private List<OnlineCityInfo> cities = new ArrayList<OnlineCityInfo>();
	private List<String> cityNames = new ArrayList<String>();
	/**
	 * Stays -1 until a city is picked; after that, reopening the city dialog scrolls to that row.
	 */
	private int currSelectIndex = -1;
	private OnlineCityInfo city;
	/**
	 * Options for the vehicle type dialog; the chosen text goes into view_chexing and is sent as
	 * hpzl.
	 */
	private String[] hpzls = new String[]{"大型车","小型车"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_addcar);
		
		context = this;
		// Must be set before initUI, which reads sp_phone from these preferences.
		sp = context.getSharedPreferences("user", MODE_PRIVATE);
		
		inflater = context.getLayoutInflater();
		
		initUI();
		
		// This wait dialog is closed in InitTask.onPostExecute.
		showWaitDialog("正在获取上线城市,请稍后...", true);
		new InitTask().execute();
	}
	
	private void initUI() {
		view_back = (Button) findViewById(R.id.form_back);
		view_submit = (Button) findViewById(R.id.form_submit);
		view_back.setOnClickListener(clickListener);
		view_submit.setOnClickListener(clickListener);
		
		view_city = (TextView) findViewById(R.id.car_city);
		view_hpsf = (TextView) findViewById(R.id.car_hpsf);
		
		view_chepaihao = (EditText) findViewById(R.id.car_chepai);
		view_chejiahao = (EditText) findViewById(R.id.car_chejiahao);
		view_fadongjihao = (EditText) findViewById(R.id.car_fadongji);
		view_chexing = (TextView) findViewById(R.id.car_chexing);
		
		view_lianxiren = (EditText) findViewById(R.id.car_lianxiren);
		view_lianxidianhua = (EditText) findViewById(R.id.car_lianxidianhua);
		
		view_panel_chejiahao = findViewById(R.id.car_panel_chejiahao);
		view_panel_fadongji = findViewById(R.id.car_panel_fadongji);
		
		//读取用户登录的手机号码并显示 为默认的联系电话
		view_lianxidianhua.setText(sp.getString("sp_phone", ""));
		
		// The city and vehicle type text views are not typed into; a tap opens a choice dialog
		// through ClickListener.
		view_city.setOnClickListener(clickListener);
		view_chexing.setOnClickListener(clickListener);
	}
	
	public void showCityList(){
		// The list is empty if InitTask found no cities or has not finished yet, so the user is
		// alerted and another load is started instead of showing an empty dialog.
		if(cities.isEmpty()){
			CommonTools.alert(context, "暂无城市信息");
			showWaitDialog("正在获取上线城市,请稍后...", true);
			new InitTask().execute();
		}else{
			View view = inflater.inflate(R.layout.dialog_listview, null);
			ListView lv = (ListView) view.findViewById(R.id.listview_checkitem);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
			lv.setSelected(true);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_single_choice, cityNames);
			lv.setAdapter(adapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					currSelectIndex = position;
					city = cities.get(position);
					view_city.setText(city.getCityName());
					view_hpsf.setText(city.getHpsf());
					
					// A type of "1" hides the frame-number panel and "2" hides the engine-number
					// panel. Any other value shows both panels. submit() checks these visibilities
					// to decide which numbers are required.
					String type = city.getType().trim();
					if("1".equals(type)){
						//只输入发动机号
						view_panel_chejiahao.setVisibility(View.GONE);
						view_panel_fadongji.setVisibility(View.VISIBLE);
					}else if("2".equals(type)){
						//只输入车架号
						view_panel_chejiahao.setVisibility(View.VISIBLE);
						view_panel_fadongji.setVisibility(View.GONE);
					}else{
						//同时输入发动机号和车架号
						view_panel_chejiahao.setVisibility(View.VISIBLE);
						view_panel_fadongji.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
					dialog = null;
				}
			});
			
			if(currSelectIndex != -1){
				lv.setSelection(currSelectIndex);
			}
			dialog = showDialogView(view, true);
		}
	}
	
	public void showCheXingList(){
		View view = inflater.inflate(R.layout.dialog_listview, null);
		ListView lv = (ListView) view.findViewById(R.id.listview_checkitem);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
		lv.setSelected(true);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_single_choice, hpzls);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismisses the dialog and writes the chosen option, for example position 1 gives
				// hpzls[1], into the vehicle type field.
				dialog.dismiss();
				dialog = null;
				view_chexing.setText(hpzls[position]);
			}
		});
		dialog = showDialogView(view, true);
	}
	
	private void submit() {
		// Checks run in order and stop at the first failure, which alerts and moves focus to that
		// field. The vehicle type field is the exception and gets no focus.
		if(CommonTools.textViewIsEmpty(view_city)){
			CommonTools.alert(context, "请选择城市信息", CommonTools.ALERT_ERROR);
			view_city.requestFocus();
		}else if(CommonTools.textViewIsEmpty(view_chepaihao) || view_chepaihao.length() != 6){
			CommonTools.alert(context, "请正确输入车牌号信息", CommonTools.ALERT_ERROR);
			view_chepaihao.requestFocus();
		}else if(CommonTools.textViewIsEmpty(view_fadongjihao) && view_panel_fadongji.getVisibility() == View.VISIBLE){
			CommonTools.alert(context, "请输入发动机号信息", CommonTools.ALERT_ERROR);
			view_fadongjihao.requestFocus();
		}else if(CommonTools.textViewIsEmpty(view_chejiahao) && view_panel_chejiahao.getVisibility() == View.VISIBLE){
			CommonTools.alert(context, "请输入车架号信息", CommonTools.ALERT_ERROR);
			view_chejiahao.requestFocus();
		}else if(CommonTools.textViewIsEmpty(view_chexing)){
			CommonTools.alert(context, "请选择车型信息", CommonTools.ALERT_ERROR);
		}else if(CommonTools.textViewIsEmpty(view_lianxiren)){
			CommonTools.alertError(context, "请输入联系人信息");
			view_lianxiren.requestFocus();
		}else if(CommonTools.textViewIsEmpty(view_lianxidianhua) || view_lianxidianhua.length() != 11){
			CommonTools.alertError(context, "请正确输入手机号码信息");
			view_lianxidianhua.requestFocus();
		}else{
			//共用参数
			CarInfo car = new CarInfo();
			// Gets a fresh GUID as cid and the trimmed field texts, with the plate upper-cased.
			car.setCid(RandomGUID.newGUID());
			car.setCity(view_city.getText().toString().trim());
			car.setHpsf(view_hpsf.getText().toString().trim());
			car.setHphm(view_chepaihao.getText().toString().trim().toUpperCase());
			car.setFadongjihao(view_fadongjihao.getText().toString().trim());
			car.setChejiahao(view_chejiahao.getText().toString().trim());
			car.setHpzl(view_chexing.getText().toString().trim());
			car.setLianxiren(view_lianxiren.getText().toString().trim());
			car.setLianxidianhua(view_lianxidianhua.getText().toString());
			
			// Starts from RequestUtil.getParams(); the field texts are added untrimmed.
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", view_lianxidianhua.getText().toString());
			map.put("uname", view_lianxiren.getText().toString());
			map.put("city", view_city.getText().toString());
			map.put("hpsf", view_hpsf.getText().toString());
			map.put("hphm", view_chepaihao.getText().toString());
			map.put("hpzl", view_chexing.getText().toString());
			// Joins engine and frame numbers with "|" whether or not their panels are shown;
			// engine "E1" with an empty frame number gives "E1|".
			map.put("sbdm", view_fadongjihao.getText().toString()+"|"+view_chejiahao.getText().toString());
			
			// Closed in AddCar2serverTask.onPostExecute.
			showWaitDialog("正在处理,请稍后...", false);
			new AddCar2serverTask().execute(map);
		}
	}
	
					
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key to back() and consumes it; all other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	
	
	
	
	
	
	/**
	 * 
	 * 内部类 监听器和异步执行类
	 * 
	 * 
	 */
	
	//异步任务
	class InitTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>{
		/**
		 * Written on the background thread and read in onPostExecute, which runs after
		 * doInBackground has returned.
		 */
		List<OnlineCityInfo> cs;
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... arg0) {
			DaoCityInfo dao = new DaoCityInfo(context);
			cs = dao.queryAll();
			dao.close();
			
			// The server is asked only when the local city table returns no rows; its objs are
			// cast to a city list and appended.
			if(cs.isEmpty()){
				ResponseInfo rs = RequestUtil.getOnlineCity(context, new HashMap<String, String>());
				cs.addAll((List<OnlineCityInfo>)rs.objs);
			}
			
			// Returns null because the cities travel through cs, not through the result.
			return null;
		}
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// Appends to the shared lists, and the names are added in the same order as cities.
			if(cs != null){
				cities.addAll(cs);
				for(int i = 0; i < cities.size(); i++){
					cityNames.add(cities.get(i).getCityName());
				}
			}
		}
	}
	
	class AddCar2serverTask extends AsyncTask<Map<String, String>, Void, ResponseInfo>{
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.addCar(context, params[0]);
			return rs;
		}
		
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			
			// State 1 is treated as success; any other state shows the server's msg and keeps the
			// form open.
			if(result.state == 1){
				MainActivity.savePhone(view_lianxidianhua.getText().toString().trim());
				setResult(RESULT_OK);
				back();
			}else{
				CommonTools.alertError(context, result.msg);
			}
		}
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatches on the id of the clicked view; unmatched ids do nothing.
			int id = v.getId();
			switch (id) {
			case R.id.form_back:
				back();
				break;
			case R.id.form_submit:
				submit();
				break;
				
			case R.id.car_city:
				showCityList();
				break;
			case R.id.car_chexing:
				showCheXingList();
				break;
			}
		}
	}
}
