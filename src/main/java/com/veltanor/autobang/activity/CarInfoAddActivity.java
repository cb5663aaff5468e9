/*
 * Collects a vehicle's details in a form and either stores them in the local car table or sends
 * them to a server. On start, InitTask reads online cities from the local city table and falls
 * back to a network request when that table is empty. It then fills the cities and cityNames lists
 * that the city picker reads. Picking a city sets the plate-region text and decides which of the
 * engine-number and frame-number panels are visible, and submit only requires the fields whose
 * panel is shown. The intent's action selects local or server mode, and both paths reopen
 * MainActivity with ACTION_ADDCAR after a local insert or a server reply with state 1.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.veltanor.autobang.dao.DaoCarInfo;
import com.veltanor.autobang.dao.DaoCityInfo;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.OnlineCityInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarInfoAddActivity extends BaseActivity {
	/**
	 * Intent action values that select the mode; submit compares only against type_local, so any
	 * other action behaves like server mode.
	 */
	public static final String type_local = "car_type_local";
	public static final String type_server = "car_type_server";
	private String type;
	/**
	 * Self-reference used as the Context inside the inner listener and task classes.
	 */
	private CarInfoAddActivity context;
	private LayoutInflater inflater;
	private Button view_back, view_submit;
	private SharedPreferences sp;
	private TextView view_city, view_hpsf, view_chexing;
	private EditText view_chepaihao, view_chejiahao, view_fadongjihao, view_lianxiren, view_lianxidianhua;
	private View view_panel_chejiahao, view_panel_fadongji;
	/**
	 * The picker dialog currently open; each item handler dismisses it and clears the field.
	 */
	private Dialog dialog;
	private ClickListener clickListener = new ClickListener();
	// 城市信息
	private List<OnlineCityInfo> cities = new ArrayList<OnlineCityInfo>();
	/**
	 * Kept parallel to cities, so a list position in the picker indexes straight back into cities.
	 */
	private List<String> cityNames = new ArrayList<String>();

	/**
	 * Position of the last chosen city, or -1 before any choice; used to scroll the reopened
	 * picker.
	 */
	private int currSelectIndex = -1;
	/**
	 * Vehicle type choices; the chosen text itself is what gets stored and submitted.
	 */
	private String[] hpzls = { "大型车", "小型车" };

	/**
	 * The selected city, set only from the picker.
	 */
	private OnlineCityInfo city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_addcar);

		context = this;
		// The "user" preferences supply the saved phone number that prefills the contact phone
		// field.
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

		// 判断是添加本地车辆还是服务器车辆
		type = type_server;
		// With no action the activity stays in server mode; any non-null action replaces it.
		String action = this.getIntent().getAction();
		if (action != null) {
			type = action;
		}

		inflater = getLayoutInflater();
		initUI();

		// The wait dialog is closed in InitTask.onPostExecute.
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

		// Falls back to an empty field when no phone has been saved yet.
		view_lianxidianhua.setText(sp.getString("sp_phone", ""));

		view_city.setOnClickListener(clickListener);
		view_chexing.setOnClickListener(clickListener);
	}

	public void showCityList() {
		// An empty list means loading found nothing, so the load is retried instead of opening an
		// empty picker.
		if (cities.isEmpty()) {
			CommonTools.alert(context, "暂无城市信息");
			showWaitDialog("正在获取上线城市,请稍后...", true);
			new InitTask().execute();
		} else {
			View view = inflater.inflate(R.layout.dialog_listview, null);
			ListView lv = (ListView) view.findViewById(R.id.listview_checkitem);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setSelected(true);
			// The adapter is built over cityNames, which keeps each row's position equal to its
			// index in cities.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_single_choice, cityNames);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					currSelectIndex = position;
					city = cities.get(position);
					view_city.setText(city.getCityName());
					view_hpsf.setText(city.getHpsf());
					// 根据城市类型显示发动机号/车架号输入栏
					String type = city.getType().trim();
					if ("1".equals(type)) {
						view_panel_chejiahao.setVisibility(View.GONE);
						view_panel_fadongji.setVisibility(View.VISIBLE);
					} else if ("2".equals(type)) {
						view_panel_chejiahao.setVisibility(View.VISIBLE);
						view_panel_fadongji.setVisibility(View.GONE);
					} else {
						view_panel_chejiahao.setVisibility(View.VISIBLE);
						view_panel_fadongji.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
					dialog = null;
				}
			});
			// Scrolls the reopened list to the previously chosen city.
			if (currSelectIndex != -1) {
				lv.setSelection(currSelectIndex);
			}
			dialog = showDialogView(view, true);
		}
	}

	public void showCheXingList() {
		View view = inflater.inflate(R.layout.dialog_listview, null);
		ListView lv = (ListView) view.findViewById(R.id.listview_checkitem);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setSelected(true);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_single_choice, hpzls);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the picker and writes the chosen type; the field is a picker, so submit
				// gives it no focus on error.
				dialog.dismiss();
				dialog = null;
				view_chexing.setText(hpzls[position]);
			}
		});
		dialog = showDialogView(view, true);
	}

	/**
	 * The checks run in order, and the first failing one alerts, focuses its field where possible
	 * and stops. The plate must be exactly 6 characters, so "A12345" passes and "A1234" fails. The
	 * phone must be exactly 11 characters.
	 */
	private void submit() {
		if (CommonTools.textViewIsEmpty(view_city)) {
			CommonTools.alert(context, "请选择城市信息", CommonTools.ALERT_ERROR);
			view_city.requestFocus();
		} else if (CommonTools.textViewIsEmpty(view_chepaihao) || view_chepaihao.length() != 6) {
			CommonTools.alert(context, "请正确输入车牌号信息", CommonTools.ALERT_ERROR);
			view_chepaihao.requestFocus();
		} else if (CommonTools.textViewIsEmpty(view_fadongjihao) && view_panel_fadongji.getVisibility() == View.VISIBLE) {
			CommonTools.alert(context, "请输入发动机号信息", CommonTools.ALERT_ERROR);
			view_fadongjihao.requestFocus();
		} else if (CommonTools.textViewIsEmpty(view_chejiahao) && view_panel_chejiahao.getVisibility() == View.VISIBLE) {
			CommonTools.alert(context, "请输入车架号信息", CommonTools.ALERT_ERROR);
			view_chejiahao.requestFocus();
		} else if (CommonTools.textViewIsEmpty(view_chexing)) {
			CommonTools.alert(context, "请选择车型信息", CommonTools.ALERT_ERROR);
		} else if (CommonTools.textViewIsEmpty(view_lianxiren)) {
			CommonTools.alertError(context, "请输入联系人信息");
			view_lianxiren.requestFocus();
		} else if (CommonTools.textViewIsEmpty(view_lianxidianhua) || view_lianxidianhua.length() != 11) {
			CommonTools.alertError(context, "请正确输入手机号码信息");
			view_lianxidianhua.requestFocus();
		} else {
			// submit
			CarInfo car = new CarInfo();
			// In local mode the car id comes from the "deviceid" default preference, or "-1" when
			// unset; server mode gets a fresh GUID.
			if (CarInfoAddActivity.type_local.equals(type)) {
				car.setCid(PreferenceManager.getDefaultSharedPreferences(context).getString("deviceid", "-1"));
			} else {
				car.setCid(RandomGUID.newGUID());
			}
			car.setCity(view_city.getText().toString().trim());
			car.setHpsf(view_hpsf.getText().toString().trim());
			// The stored plate is trimmed and upper-cased, while the server map below sends the
			// raw text.
			car.setHphm(view_chepaihao.getText().toString().trim().toUpperCase());
			car.setFadongjihao(view_fadongjihao.getText().toString().trim());
			car.setChejiahao(view_chejiahao.getText().toString().trim());
			car.setHpzl(view_chexing.getText().toString().trim());

			car.setLianxiren(view_lianxiren.getText().toString().trim());
			car.setLianxidianhua(view_lianxidianhua.getText().toString());

			// Local mode inserts and closes the DAO on the UI thread, then returns to MainActivity
			// and finishes this screen.
			if (CarInfoAddActivity.type_local.equals(type)) {
				DaoCarInfo dao = new DaoCarInfo(context);
				dao.insert(car);
				dao.close();
				Intent main = new Intent(context, MainActivity.class);
				main.setAction("ACTION_ADDCAR");
				startActivity(main);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// Server parameters start from RequestUtil.getParams and add the form fields.
				Map<String, String> map = RequestUtil.getParams();
				map.put("phone", view_lianxidianhua.getText().toString());
				map.put("uname", view_lianxiren.getText().toString());
				map.put("city", view_city.getText().toString());
				map.put("hpsf", view_hpsf.getText().toString());
				map.put("hphm", view_chepaihao.getText().toString());
				map.put("hpzl", view_chexing.getText().toString());// 车型
				// 发动机号|车架号
				map.put("sbdm", new StringBuilder(view_fadongjihao.getText().toString()).append("|").append(view_chejiahao.getText().toString()).toString());
				showWaitDialog("正在处理,请稍后...", false);
				new AddCar2serverTask().execute(map);
			}
		}
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to back() and consumed, so the default handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class InitTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
		/**
		 * Holds the loaded cities; onPostExecute reads this field rather than the returned value.
		 */
		List<OnlineCityInfo> cs;

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... arg0) {
			DaoCityInfo dao = new DaoCityInfo(context);
			// The local city table is consulted first.
			cs = dao.queryAll();
			dao.close();
			// The network is queried only when the local table returned no cities, and its objs
			// list is appended to cs.
			if (cs.isEmpty()) {
				ResponseInfo rs = RequestUtil.getOnlineCity(context, new HashMap<String, String>());
				cs.addAll((List<OnlineCityInfo>) rs.objs);
			}
			// Always returns null; the data travels through cs.
			return null;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// Appends each city and its name in the same order, which keeps both lists aligned
			// index for index.
			if (cs != null) {
				cities.addAll(cs);
				for (int i = 0; i < cs.size(); i++) {
					cityNames.add(cs.get(i).getCityName());
				}
			}
		}
	}

	// ----------------------------------------AddCar2serverTask-------------------------------------------
	private class AddCar2serverTask extends AsyncTask<Map<String, String>, Void, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			// params[0] is the map built in submit.
			ResponseInfo rs = RequestUtil.addCar(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// State 1 means the server accepted the car; otherwise its message is shown and the
			// form stays open.
			if (result.state == 1) {
				// 保存手机号 方便添加车辆时自动填入手机号信息
				MainActivity.savePhone(view_lianxidianhua.getText().toString().trim());
				Intent main = new Intent(context, MainActivity.class);
				main.setAction("ACTION_ADDCAR");
				startActivity(main);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}
}
