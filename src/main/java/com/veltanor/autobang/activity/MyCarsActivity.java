/*
 * Lists the user's cars, lets one be made the default, and opens the add-car screen. The phone
 * stored under sp_phone in the "user" preferences drives it all: onCreate uses it to start
 * LoadMyCarsTask, whose result replaces the contents of data, the same list object MyCarAdapter
 * was built on, so notifyDataSetChanged is enough to redraw. In view mode (adapter.type 1) tapping
 * an unchecked car records it in car, currSelectIndex and currCarId and starts ChangeCarTask. On
 * success that task marks only that car checked and writes the index and id back to preferences. A
 * successful return from the add screen reloads the list.
 */
package com.veltanor.autobang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.MyCarAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理车辆
 */
public class MyCarsActivity extends BaseActivity implements View.OnClickListener {
	private Button view_back;
	private Button view_edit;// 修改编辑切换
	private MyCarsActivity context;
	/**
	 * Shared with the adapter by reference; it is cleared and refilled in place and never
	 * reassigned, so the adapter always sees the current cars.
	 */
	private List<CarInfo> data = new ArrayList<CarInfo>();
	private MyCarAdapter adapter;
	private LoadMyCarsTask loadTask;
	private ListView lv;
	private View footview;
	private View view_addcar;// 添加车辆
	/**
	 * Set on each item tap and read again in ChangeCarTask.onPostExecute, so it must still be the
	 * tapped car when that response arrives.
	 */
	private CarInfo car;//选中的车辆
	/** 当前选中的车辆项，默认为-1(无选中项) */
	private int currSelectIndex = -1;
	private String currCarId = "";//要选择的carid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_mycars);
		initUI();
		SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
		String phone = sp.getString("sp_phone", "");
		
		// With no stored phone nothing is requested and the list stays empty.
		if (!TextUtils.isEmpty(phone)) {
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", phone);
			loadTask = new LoadMyCarsTask();
			loadTask.execute(map);
		}
		
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		
		view_edit = (Button) findViewById(R.id.form_edit);
		view_edit.setOnClickListener(context);

		view_addcar = findViewById(R.id.mycar_addcar);
		view_addcar.setOnClickListener(context);

		footview = findViewById(R.id.mycar_waitview);

		lv = (ListView) findViewById(R.id.mycar_listview);
		adapter = new MyCarAdapter(context, data);
		// Starts in view mode; item taps change the default car only while type is 1, and
		// editClick toggles between 1 and 2.
		adapter.type = 1;
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.type == 1) {// type==1 查看模式
					car = adapter.getItem(position);
					// Tapping the car that is already checked sends nothing.
					if(!car.isChecked){
						currSelectIndex = position;
						currCarId = car.getCid();
						//更改默认车辆
						SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", sp.getString("sp_phone", ""));
						map.put("cid", car.getCid());
						showWaitDialog("正在更换车辆,请稍后...", false);
						new ChangeCarTask().execute(map);
					}
				}
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_back: //返回
			back();
			break;
		case R.id.form_edit://修改编辑切换
			editClick();
			break;
		case R.id.mycar_addcar://添加车辆
			// The limit is checked against the loaded list, e.g. with 4 cars loaded the add screen
			// never opens.
			if(data.size()>=4){
				CommonTools.alertError(context, "每位用户最大支持4辆车!");
				return;
			}
			Intent in_addcar = new Intent(context,CarInfoAddActivity2.class);
			// The view id doubles as the request code, which onActivityResult matches to know the
			// add screen has finished.
			startActivityForResult(in_addcar, R.id.mycar_addcar);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 修改编辑切换 .
	 *type==1 查看模式， type==2 编辑模式
	 */
	private void editClick() {
		if(adapter.type==1){
			adapter.type=2;
		}else{
			adapter.type=1;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==R.id.mycar_addcar && resultCode==RESULT_OK){
			//refresh page
			SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", sp.getString("sp_phone", ""));

			// A load still running is cancelled so that its late result cannot overwrite the fresh
			// list.
			if (loadTask != null && !loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
			loadTask = new LoadMyCarsTask();
			loadTask.execute(map);
		}
	}

	/** 更换默认车辆的异步任务类 */
	class ChangeCarTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... arg0) {
			ResponseInfo rs = RequestUtil.getServerCarWeiZhangInfo(context, arg0[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// Local flags change only after the server accepts, so on failure the previously
			// checked car stays shown.
			if (result.state == 1) {// 变更成功
				//select车辆
				for (int i = 0; i < data.size(); i++) {
					CarInfo car0 = data.get(i);
					car0.isChecked=false;
					car0.setSelected("0");
				}
				// The loop above cleared every isChecked and selected flag, so after this exactly
				// one car, the tapped one, is marked.
				car.isChecked = true;
				car.setSelected("1");
				adapter.notifyDataSetChanged();
				
				SharedPreferences sp = context.getSharedPreferences("user",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				// The index is the list position at tap time, e.g. tapping the third row stores 2
				// alongside that car's cid.
				edit.putInt("sp_selectcarindex", currSelectIndex);
				edit.putString("currcarid", currCarId);
				edit.commit();
				CommonTools.alertSucc(context, "车辆变更成功!");
			}else{
				CommonTools.alertError(context, "车辆变更失败! "+result.msg);
			}
	   }
	}

	private class LoadMyCarsTask extends
			AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (footview != null) {
				footview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... arg0) {
			ResponseInfo rs = RequestUtil.getMyCars(context, arg0[0]);
			return rs;
		}

		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			footview.setVisibility(View.GONE);
			// Cleared when the load finishes, so onActivityResult finds no task left to cancel.
			loadTask = null;
			if (result.state == 1) {
				@SuppressWarnings("unchecked")
				List<CarInfo> cars =  (List<CarInfo>) result.objs;
				// A successful but empty result hides the list and leaves the old data untouched.
				if (!cars.isEmpty()) {
					lv.setVisibility(View.VISIBLE);
					data.clear();
					data.addAll(cars);
					adapter.notifyDataSetChanged();
				} else {
					CommonTools.alertError(context, "暂无相关车辆信息，请新增.");
					lv.setVisibility(View.GONE);
				}
				
			} else {
				CommonTools.alertError(context, result.msg);
			}

		}
	}

	
	
}
