/*
 * Lets the user pick a car brand and then one of its models, and returns the pick to the caller.
 * GetCarTypeTask fills the local tables through RequestUtil.getCarType and
 * PublicCondition.opCarsType when CarBrandInfo has no rows, then loads the ordered brands from
 * DaoCarType. The ViewFlipper shows brands as child 0 and the tapped brand's models as child 1;
 * picking a model finishes with response_code_ok and the extras "id" and "info". A side panel of
 * AppParams.KEYS letters scrolls the brand list to the first brand whose index_ matches the
 * touched letter.
 */
package com.veltanor.autobang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.BrandAdapter;
import com.veltanor.autobang.adapter.CarTypeAdapter;
import com.veltanor.autobang.base.AppParams;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.PublicCondition;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.dao.DaoCarType;
import com.veltanor.autobang.entity.CarBrandInfo;
import com.veltanor.autobang.entity.CarTypeInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeChangeActivity extends BaseActivity {

	/**
	 * Request and result codes for callers; of these, only response_code_ok is set in this class.
	 */
	public static final int requst_code_getCarType = 11;
	
	public static final int response_code_ok = 1;
	public static final int response_code_fail = 2;
	
	private CarTypeChangeActivity context;
	/**
	 * Opened in onCreate, shared by the list listeners and GetCarTypeTask, and closed in
	 * onDestroy.
	 */
	private DaoCarType dao;
	
	private ListView lv_brand, lv_type;
	private ViewFlipper vf;
	
	private List<CarBrandInfo> brands = new ArrayList<CarBrandInfo>();
	private List<CarTypeInfo> types = new ArrayList<CarTypeInfo>();
	
	private BrandAdapter adapter;
	private CarTypeAdapter adapter2;
	
	private ViewGroup indexKeyPanel;
	private TextView indexValue;
	private String currIndexKey = "";
	/**
	 * indexs holds one map per index letter (its TextView, top, height and key) for hit-testing
	 * touches. keys_map maps an upper-cased letter to the first matching brand position.
	 */
	private List<Map> indexs = new ArrayList<Map>();
	private Map<String, Integer> keys_map = new HashMap<String, Integer>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartype_change);
		context = this;
		dao = new DaoCarType(context);
		
		vf = (ViewFlipper) findViewById(R.id.viewflipper1);
		lv_brand = (ListView) findViewById(R.id.listview_brand);
		adapter = new BrandAdapter(context);
		lv_brand.setAdapter(adapter);
		lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Replaces the model list with rows whose fk equals the tapped brand's id, then
				// flips to the model page.
				types.clear();
				String sql = "select * from CarTypeInfo where fk = '" + brands.get(position).id + "'";
				types.addAll(dao.queryBySql(sql, CarTypeInfo.class));
				vf.setDisplayedChild(1);
				adapter2.setData(types);
			}
		});
		
		lv_type = (ListView) findViewById(R.id.listview_type);
		adapter2 = new CarTypeAdapter(context);
		lv_type.setAdapter(adapter2);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				CarTypeInfo type = types.get(position);
				Intent data = new Intent();
				data.putExtra("id", type.id);
				data.putExtra("info", type.name_);
				setResult(response_code_ok, data);
				finish();
				// Uses no enter animation and slides this screen out to the right.
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
		
		loadIndexView();
		// The adapter gets the same brands list that GetCarTypeTask later fills and passes again.
		adapter.setData(brands);
		
		showWaitDialog("获取车辆型号信息", false);
		new GetCarTypeTask().execute();
	}
	/**
	 * 加载索引控件
	 */
	private void loadIndexView(){
		indexKeyPanel = (ViewGroup) findViewById(R.id.index_panel);
		indexValue = (TextView) findViewById(R.id.index_value);
		indexValue.setText(currIndexKey);
		
		String[] keys = AppParams.KEYS;
		for(int i = 0; i < keys.length; i++){
			TextView tv = new TextView(this);
			// Weight 1 makes every letter take an equal share of the panel's height.
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#513319"));
			tv.setText(keys[i]);
			tv.setTextSize(10);	//单位sp
			tv.setFocusable(false);
			indexKeyPanel.addView(tv);
		}
		
		
		indexKeyPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Rebuilds the lookup data on each press, so brands loaded after the previous
					// touch are included.
					initIndexPanelData();
					
					indexValue.setVisibility(View.VISIBLE);
					v.setBackgroundColor(Color.parseColor("#99909090"));
					y = event.getY();
					indexKeyPanelTouch(y);
					break;
					
				case MotionEvent.ACTION_MOVE:
					y = event.getY();
					indexKeyPanelTouch(y);
					break;
					
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.bg_indexpanel);
					indexValue.setVisibility(View.GONE);
					break;
					
				default:
					break;
				}
				// Returning true keeps MOVE and UP events coming to this panel.
				return true;
			}
		});
		
	}
	private void indexKeyPanelTouch(float y){
		// A letter matches only when y lies strictly inside its span: with top 40 and height 20, y
		// from 41 to 59 matches, while y 40 matches nothing. Letters that do not match get their
		// colour and background reset.
		for(int i = 0; i < indexs.size();i++){
			Map map = indexs.get(i);
			TextView tv = (TextView) map.get("tv");
			int top = Integer.parseInt(map.get("top").toString());
			int height = Integer.parseInt(map.get("height").toString());
			if(y < top + height && y > top){
				String key = map.get("key").toString();
				// Acts only when the letter changes, so moving within one letter does not keep
				// scrolling. Letters with no brand in keys_map update the overlay without
				// scrolling.
				if(!currIndexKey.equalsIgnoreCase(key)){
					currIndexKey = key;
					indexValue.setText(currIndexKey);
					Integer position = keys_map.get(currIndexKey.toUpperCase());
					if(position != null)lv_brand.setSelectionFromTop(position, 0);
				}
			}else{
				tv.setTextColor(Color.parseColor("#513319"));
				tv.setBackgroundColor(0);
			}
		}	
	}
	private void initIndexPanelData(){
		// Letter positions are measured once, at the first touch, when the panel has already been
		// laid out.
		if(indexs.isEmpty()){
			for(int j = 0; j< AppParams.KEYS.length; j++){
				TextView tv = (TextView) indexKeyPanel.getChildAt(j);
				int top = tv.getTop();
				int height = tv.getHeight();
				Map map = new HashMap();
				map.put("top", top);
				map.put("height", height);
				map.put("key", tv.getText().toString());
				map.put("tv", tv);
				indexs.add(map);
			}
		}
		
		keys_map.clear();
		String currKey = "";
		// Records where each run of equal index values starts; indexes A, A, B give A→0 and B→2.
		// Null indexes are skipped, and a letter that reappears after another is recorded again at
		// its later position.
		for(int j = 0, size = brands.size(); j < size; j++){
			CarBrandInfo brand = brands.get(j);
			String s = brand.index_ == null ? null : brand.index_.toUpperCase().trim();
			if(s != null && !s.equals(currKey)){
				currKey = s;
				keys_map.put(s, j);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// On the model page, back returns to the brand list instead of closing the screen.
			if(vf.getDisplayedChild() == 1){
				vf.setDisplayedChild(0);
				return true;
			}
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dao.close();
	}
	
	class GetCarTypeTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>{
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = null;
			// Fetches from the server only when the brand table is empty; otherwise rs stays null,
			// which onPostExecute does not use.
			if(dao.getRowCount(CarBrandInfo.class.getSimpleName()) <= 0){
				rs = RequestUtil.getCarType(context, null);
				
				PublicCondition condition = new PublicCondition();
				condition.opCarsType(context, (String) rs.obj);
			}
			
			return rs;
		}
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// Reads brands from the local table in either case, so they appear after the first
			// fetch and on later opens.
			brands.addAll(dao.queryAll_brand_order());
			adapter.setData(brands);
		}
	}
	
}
