/*
 * Lets the user register a car from a plate number, an engine number, a city id fixed at "1" and a
 * car class picked in a single-choice dialog. The plate and engine fields are prefilled from
 * default SharedPreferences. The query button validates the form, builds a parameter map, shows a
 * full-screen waiting popup and runs AddCarTask off the UI thread. A JSON status of "0" stores the
 * returned car id and the submitted values in preferences and leaves the screen. A status of "1"
 * shows the server's decoded error_text, and any other outcome shows a generic failure.
 * getOnlineCitiesTask repeats the same read-and-parse pattern for the city list.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.util.HttpRequestClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarsManagerActivity extends BaseActivity {

	private CarsManagerActivity context;
	private ClickListener clickListener = new ClickListener(); // 点击事件监听器
	private Button view_back, view_query; // 返回 查询
	private EditText view_chepai, view_fadongjihao; // 车牌 发动机号
	private TextView view_guishudi, view_leixing; // 归属地， 类型
	/**
	 * The location view only shows an alert when clicked, so nothing in this class changes this
	 * id.
	 */
	private String currCityId = "1"; // 当前所选城市的ID 1为 北京
	private LayoutInflater inflater; // 渲染器
	private Dialog dialog; // 对话框
	/**
	 * This value is sent as "class" and, minus one, selects the checked row in the type dialog.
	 */
	private int curr_carType = 1; // 小型 1 大型 2
	private SharedPreferences sp;
	private PopupWindow waitPW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carmanager);
		context = this;
		// These preferences share the keys chepaihao, fadongjihao, deviceid, carid and cartype
		// across screens.
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		inflater = this.getLayoutInflater();
		initUI();
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);

		view_guishudi = (TextView) findViewById(R.id.weizhang_guishudi);
		view_leixing = (TextView) findViewById(R.id.weizhang_leixing);
		view_chepai = (EditText) findViewById(R.id.weizhang_chepai);
		view_fadongjihao = (EditText) findViewById(R.id.weizhang_fadongjihao);
		view_query = (Button) findViewById(R.id.weizhang_query); // 查询

		view_guishudi.setOnClickListener(clickListener);
		view_leixing.setOnClickListener(clickListener);
		view_query.setOnClickListener(clickListener);
		view_guishudi.setText(" 北京" + "  北京市");
		view_leixing.setText("小型车");

		// The fields are prefilled from the last successful registration, and both are empty if
		// nothing has been saved.
		view_chepai.setText(sp.getString("chepaihao", ""));
		view_fadongjihao.setText(sp.getString("fadongjihao", ""));

		// The popup is built once and reused, shown before each request and dismissed on the
		// failure paths.
		waitPW = createPopupWindow(getLayoutInflater().inflate(R.layout.popwin_waiting, null), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
	}

	/**
	 * 更新汽车信息 请求
	 */
	private void updateCarInfoRequest() {
		// The plate is checked before the engine number, and the first empty field gets an alert
		// and focus with no request sent.
		String chepaihao = view_chepai.getText().toString().trim();
		if (TextUtils.isEmpty(chepaihao)) {
			CommonTools.alert(context, " 车牌号码 不能为空!");
			view_chepai.requestFocus();
			return;
		}
		String fadongjihao = view_fadongjihao.getText().toString().trim();
		if (TextUtils.isEmpty(fadongjihao)) {
			CommonTools.alert(context, " 发动机号 不能为空!");
			view_fadongjihao.requestFocus();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// When no deviceid is stored, the current time in milliseconds is sent as uid and is not
		// saved anywhere.
		map.put("uid", sp.getString("deviceid", System.currentTimeMillis() + ""));
		map.put("utype", "2");
		map.put("city", currCityId);
		// The plate is uppercased before sending, and this uppercased form is what gets saved on
		// success, so "ab123" is stored as "AB123".
		map.put("plate", chepaihao.toUpperCase());
		map.put("engine", fadongjihao);
		map.put("class", curr_carType + "");

		// On success the activity goes back instead of dismissing this popup.
		waitPW.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		new AddCarTask().execute(map);
	}

	/**
	 * 添加车辆信息
	 */
	private class AddCarTask extends AsyncTask<Map, Integer, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try (InputStream is = HttpRequestClient.addMyCar(context, params[0])) {
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					while (true) {
						String info = br.readLine();
						if (info == null)
							break;
						sb.append(info);
					}
					System.out.println(sb.toString());
					// A null parse result counts as state 3, as does a missing "status" key, whose
					// NullPointerException is caught below.
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
							// The one-argument URLDecoder.decode uses the platform default
							// charset.
							rm.obj = URLDecoder.decode(map.get("error_text").toString());
						} else if (map.get("status").toString().equals("0")) {
							SharedPreferences.Editor editor = sp.edit();
							// Saving pid together with the submitted class, plate and engine lets
							// the next visit prefill the form.
							editor.putString("carid", map.get("pid").toString());
							editor.putString("cartype", params[0].get("class").toString());
							editor.putString("chepaihao", params[0].get("plate").toString());
							editor.putString("fadongjihao", params[0].get("engine").toString());
							// commit writes synchronously, which is acceptable here because this
							// runs on the background thread.
							editor.commit();
							rm.state = 1;

						} else {
							rm.state = 3;
						}
					} else {
						rm.state = 3;
					}
				} else {
					rm.state = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state = 3;
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			// State 4, meaning no response stream, falls into the last branch with the generic
			// failure message.
			if (result.state == 1) {
				CommonTools.alert(context, "车辆信息收录成功！");
				back();
			} else if (result.state == 2) {
				CommonTools.alert(context, result.obj.toString());
				waitPW.dismiss();
			} else {
				CommonTools.alert(context, "车辆信息收录失败！");
				waitPW.dismiss();
			}
		}

	}

	/**
	 * 获取在线城市查询
	 */
	class getOnlineCitiesTask extends AsyncTask<String, Integer, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(String... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try {
				InputStream is = HttpRequestClient.getCitiesOnline(context);
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					while (true) {
						String info = br.readLine();
						if (info == null)
							break;
						sb.append(info);
					}
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						// This uses the same status convention as AddCarTask, and on success obj
						// echoes the first argument passed to execute.
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
						} else if (map.get("status").toString().equals("0")) {
							rm.state = 1;
							rm.obj = params[0];
						} else {
							rm.state = 3;
						}
					} else {
						rm.state = 3;
					}
				} else {
					rm.state = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state = 3;
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * 显示 切换车辆类型
	 */
	private void showChangeTypeDialog() {
		List<String> type = new ArrayList<String>();
		type.add("小型车");
		type.add("大型车");
		ArrayAdapter<String> adapter_goods = new ArrayAdapter<String>(context,
				R.layout.simple_list_item_single_choice, type);
		View view_dialog = inflater.inflate(R.layout.dialog_chane_listview, null);
		ListView lv = (ListView) view_dialog.findViewById(R.id.listview_change);
		lv.setAdapter(adapter_goods);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// For example, curr_carType 2 checks row 1, which is the large-car entry.
		lv.setItemChecked(curr_carType - 1, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 maps to type 1 (small) and row 1 maps to type 2 (large).
				curr_carType = position + 1;
				if (position == 0) {
					view_leixing.setText("小型车");
				} else if (position == 1) {
					view_leixing.setText("大型车");
				}
				// The dialog field is assigned at the end of showChangeTypeDialog, before any
				// click can reach this listener.
				dialog.dismiss();
			}
		});
		dialog = showDialogView(view_dialog, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.form_back:
				back();
				break;
			case R.id.weizhang_guishudi:
				// Only Beijing is supported, so this only shows a notice and leaves currCityId at
				// "1".
				CommonTools.alert(context, " 暂仅支持北京地区 ");
				break;
			case R.id.weizhang_leixing:
				showChangeTypeDialog();
				break;
			case R.id.weizhang_query:
				updateCarInfoRequest();
				break;
			}
		}
	}
}
