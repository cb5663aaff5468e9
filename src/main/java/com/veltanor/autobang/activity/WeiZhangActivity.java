/*
 * Lets a user register a vehicle by plate and engine number, then fetch its traffic-violation
 * records into a list and send a contact name and phone to have them handled. A ViewFlipper
 * switches between the entry form (child 0) and the results list (child 1), and onCreate jumps
 * straight to the list when a car id is already saved in the default SharedPreferences. AddCarTask
 * saves the returned car id and chains into QueryWeiZhangTask, which refills the wzinfo.mxs list
 * bound to the adapter; WeiZhangOp sends the handling request. Each task reduces its reply to a
 * ResponseInfo state: 1 success, 2 server error text, 3 unparsable reply or exception, 4 no stream
 * returned.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.WeiZhangInfoAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.WeiZhangInfo;
import com.veltanor.autobang.entity.WeiZhangMXInfo;
import com.veltanor.autobang.util.HttpRequestClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangActivity extends BaseActivity {
	private ViewFlipper vf;
	private Button view_back;
	private Button view_refresh;
	
	// 1
	private TextView view_guishudi;
	private TextView view_leixing;
	private EditText view_chepai;
	private EditText view_fadongjihao;
	private Button view_query;
	// 2
	private ImageView view_title_img;
	private TextView view_title_text;

	// 违章明细列表
	private ListView lv_mx;
	/**
	 * Bound to wzinfo.mxs; every change to that list is pushed to the view by calling setData
	 * again.
	 */
	private WeiZhangInfoAdapter adapter;
	private WeiZhangActivity context;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private ClickListener clickListener = new ClickListener();
	/**
	 * Shared progress dialog; each task's completion path dismisses it and sets it to null, except
	 * AddCarTask's success path, which leaves it open for the chained query to close.
	 */
	private Dialog waitDialog;
	/**
	 * Holds whichever modal is currently open, either the car-type chooser or the contact panel,
	 * so the item click and the cancel button can close it.
	 */
	private Dialog dialog;
	/**
	 * Its mxs list is handed to the adapter, so the list can be cleared or refilled in place and
	 * then pushed to the adapter with setData.
	 */
	private WeiZhangInfo wzinfo = new WeiZhangInfo();

	private View panel_submit;
	private EditText view_linkP;
	private EditText view_tel;
	private Button view_submit2;
	private Button view_submit;
	private View view_submit_panel;
	private TextView weizhang_ok;

	private String currCityId = "1";// 北京
	/**
	 * One-based car type: list position plus one, and sent as the "class" request value.
	 */
	private int curr_carType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		inflater = context.getLayoutInflater();

		setContentView(R.layout.weizhang);
		initUI();
		//默认为查询界面
		vf.setDisplayedChild(0);
		// 判断是否已经有车 如果有则查询，否则询问
		String carid = sp.getString("carid", null);
		if (!TextUtils.isEmpty(carid)) {
			vf.setDisplayedChild(1);
			view_refresh.setVisibility(View.VISIBLE);
			waitDialog = showDialogView(
					inflater.inflate(R.layout.popwin_waiting, null), false);
			// The query call takes only the context, so no request map is passed.
			new QueryWeiZhangTask().execute((Map) null);
		}
	}

	/**
	 * 类的控件 与事件绑定
	 */
	private void initUI() {
		vf=(ViewFlipper)findViewById(R.id.weizhang_flipper);
		view_title_img = (ImageView) findViewById(R.id.weizhang_title_img);
		view_title_text = (TextView) findViewById(R.id.weizhang_title);
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);

		view_refresh = (Button) findViewById(R.id.form_refresh);
		view_refresh.setOnClickListener(clickListener);

		//第一个界面
		view_guishudi = (TextView) findViewById(R.id.weizhang_guishudi);
		view_leixing = (TextView) findViewById(R.id.weizhang_leixing);
		view_chepai = (EditText) findViewById(R.id.weizhang_chepai);
		view_fadongjihao = (EditText) findViewById(R.id.weizhang_fadongjihao);

		view_query = (Button) findViewById(R.id.weizhang_query);

		view_guishudi.setOnClickListener(clickListener);
		view_leixing.setOnClickListener(clickListener);

		view_query.setOnClickListener(clickListener);
		
		view_guishudi.setText(" 北京  北京市");
		view_leixing.setText("小型车");

		//第二个界面
		// 列表底部的提交面板
		view_submit_panel = findViewById(R.id.weizhang_mx_bottom);
		view_submit = (Button) findViewById(R.id.weizhang_showdialog);
		view_submit.setOnClickListener(clickListener);
		
		lv_mx = (ListView) findViewById(R.id.listview_wzmx);
		adapter = new WeiZhangInfoAdapter(context);
		adapter.setData(wzinfo.mxs);
		lv_mx.setAdapter(adapter);
		
		weizhang_ok = (TextView)findViewById(R.id.weizhang_ok);
		
	}

	/**
	 * 显示 填信息
	 */
	private void showOpDialog() {
		// A fresh panel is inflated on every call, so view_linkP and view_tel always point at the
		// fields of the dialog now showing.
		panel_submit = getLayoutInflater().inflate(R.layout.adapter_wzmx_foot,
				null);
		view_linkP = (EditText) panel_submit
				.findViewById(R.id.weizhang_lianxiren);
		view_tel = (EditText) panel_submit.findViewById(R.id.weizhang_phone);
		view_submit2 = (Button) panel_submit
				.findViewById(R.id.weizhang_submit2);
		// Shares the activity's ClickListener, which tells the submit and cancel buttons apart by
		// view id.
		view_submit2.setOnClickListener(clickListener);
		Button cancle = (Button) panel_submit.findViewById(R.id.weizhang_cancle);
		cancle.setOnClickListener(clickListener);
		
		dialog = showDialogViewVsoftInput(panel_submit, true);
	}

	/**
	 * 提交 处理请求
	 */
	private void weiZhangOp() {
		// Either empty field shows an alert and returns early, leaving the dialog open and
		// focusing that field for correction.
		String linkP = view_linkP.getText().toString().trim();
		if (TextUtils.isEmpty(linkP)) {
			CommonTools.alert(context, "联系人 不能为空！");
			view_linkP.requestFocus();
			return;
		}
		String tel = view_tel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			CommonTools.alert(context, "联系电话 不能为空！");
			view_tel.requestFocus();
			return;
		}

		// 传递两个参数 call=处理人,tel=处理电话
		waitDialog = showDialogView(
				inflater.inflate(R.layout.popwin_waiting, null), true);
		Map map = new HashMap();
		map.put("call", linkP);
		map.put("tel", tel);
		new WeiZhangOp().execute(map);
		// The input dialog is closed only after the task has started; the progress dialog opened
		// above stays up until the task finishes.
		dialog.dismiss();
	}

	/**
	 * 查询请求 增加违章查询车辆
	 */
	private void queryRequest() {
		String chepaihao = view_chepai.getText().toString().trim();
		// 车牌号码 不能为空
		if (TextUtils.isEmpty(chepaihao)) {
			CommonTools.alert(context, " 车牌号码 不能为空!");
			view_chepai.requestFocus();
			return;
		}
		// 发动机号 不能为空
		String fadongjihao = view_fadongjihao.getText().toString().trim();
		if (TextUtils.isEmpty(fadongjihao)) {
			CommonTools.alert(context, " 发动机号 不能为空!");
			view_fadongjihao.requestFocus();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// city 城市 utype 用户类型 plate 车牌 engine 发动机号 class 车辆类型
		map.put("uid",
				sp.getString("deviceid", System.currentTimeMillis() + ""));
		map.put("utype", "2");
		map.put("city", currCityId);
		// Upper-cased before sending, for example "ab123" becomes "AB123"; AddCarTask later stores
		// this same value under "chepaihao".
		map.put("plate", chepaihao.toUpperCase());
		map.put("engine", fadongjihao);
		map.put("class", curr_carType + "");
		waitDialog = showDialogView(
				inflater.inflate(R.layout.popwin_waiting, null), false);
		new AddCarTask().execute(map);
	}

	/**
	 * 显示选择车辆类型 dialog
	 * 
	 * 并刷新界面
	 */
	private void showChangeTypeDialog() {
		List type = new ArrayList();
		type.add("小型车");
		type.add("大型车");
		ArrayAdapter<String> adapter_goods = new ArrayAdapter<String>(context,
				R.layout.simple_list_item_single_choice, type);
		View view_dialog = inflater.inflate(R.layout.dialog_chane_listview,
				null);
		ListView lv = (ListView) view_dialog.findViewById(R.id.listview_change);
		lv.setAdapter(adapter_goods);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Converts the one-based type to a list index, so type 2 checks row 1.
		lv.setItemChecked(curr_carType - 1, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, tapping the second row (position 1) sets curr_carType to 2 and the
				// label to the large-car text.
				curr_carType = position + 1;
				if (position == 0) {
					view_leixing.setText("小型车");
				} else if (position == 1) {
					view_leixing.setText("大型车");
				}
				dialog.dismiss();
			}
		});
		dialog = showDialogView(view_dialog, true);
	}

	/**
	 * One listener serves both the activity's buttons and the buttons of inflated dialogs,
	 * choosing the action by view id.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.form_back:
				back();
				break;
			case R.id.weizhang_guishudi:
				CommonTools.alert(context," 暂仅支持北京地区 ");
				break;
			case R.id.weizhang_leixing:
				showChangeTypeDialog();
				break;
			case R.id.weizhang_query://添加车辆
				queryRequest();
				break;
			case R.id.weizhang_showdialog:
				showOpDialog();
				break;
			case R.id.weizhang_submit2:// 提交 call=lianxiren&tel=tel
				weiZhangOp();
				break;
			case R.id.weizhang_cancle:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case R.id.form_refresh:
				//刷新 去掉提示并重新查询
				weizhang_ok.setVisibility(View.GONE);
				view_submit_panel.setVisibility(View.VISIBLE);
				wzinfo.mxs.clear();
				adapter.setData(wzinfo.mxs);
				waitDialog = showDialogView(
						inflater.inflate(R.layout.popwin_waiting, null), false);
				new QueryWeiZhangTask().execute((Map) null);
				break;
			}
		}
	}

	/**
	 * 车辆添加请求
	 * 
	 */
	private class AddCarTask extends AsyncTask<Map, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm = new ResponseInfo();
			// Starts as success; branches below overwrite it, and only the status "0" path keeps
			// it.
			rm.state = 1;
			// try-with-resources closes the stream on every path; any exception, including a
			// missing "status" key whose null toString throws, ends as state 3.
			try (InputStream is = HttpRequestClient.addMyCar(context, params[0])) {
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = "";
					// readLine strips line breaks, so multi-line JSON is joined into one string,
					// which still parses.
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
							// The server's error text is URL-decoded before it is stored for the
							// alert.
							rm.obj = URLDecoder.decode(map.get("error_text")
									.toString());
							return rm;
						} else if (map.get("status").toString().equals("0")) {
							// 保存 车辆 ID carid 和 车辆类型 cartype
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("carid", map.get("pid").toString());
							edit.putString("cartype", params[0].get("class").toString());
							edit.putString("chepaihao", params[0].get("plate").toString());
							edit.putString("fadongjihao", params[0].get("engine").toString());
							// commit writes synchronously, so the values are stored before the
							// chained query starts.
							edit.commit();
							rm.state = 1;
						} else {
							rm.state = 3;
							return rm;
						}
					} else {
						rm.state = 3;
						return rm;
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

		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			// The progress dialog is not dismissed here; QueryWeiZhangTask's onPostExecute closes
			// it after the chained query.
			if (result.state == 1) {
				// 插入成功 查询违章
				CommonTools.alert(context, "车辆信息收录成功,正在查询违章信息！");
				vf.setDisplayedChild(1);
				new QueryWeiZhangTask().execute((Map) null);
			} else if (result.state == 2) {
				CommonTools.alert(context, result.obj.toString());
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			} else if (result.state == 4) {
				CommonTools.alert(context, "连接故障，请检查网络!");
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			} else {
				CommonTools.alert(context, "车辆信息收录失败，请确认填写信息正确！");
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			}
		}
	}

	/**
	 * 城市联网查询任务
	 */
	class getOnlineCitiesTask extends
			AsyncTask<String, Integer, ResponseInfo> {
		/**
		 * Reads the city endpoint's reply and, on status "0", returns the first argument as the
		 * result object; status "1" yields state 2 without an error text.
		 */
		@Override
		protected ResponseInfo doInBackground(String... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try (InputStream is = HttpRequestClient.getCitiesOnline(context)) {
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = "";
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
						} else if (map.get("status").toString().equals("0")) {
							rm.state = 1;
							rm.obj = params[0];
						} else {
							rm.state = 3;
							return rm;
						}
					} else {
						rm.state = 3;
						return rm;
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

		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
		};
	}

	/**
	 * 查询违章信息
	 * 
	 */
	private class QueryWeiZhangTask extends AsyncTask<Map, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			// Takes only the context, so the car to query is not passed in from this class.
			try (InputStream is = HttpRequestClient.qeuryMyCar(context)) {
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = "";
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					CommonTools.debugPrint(sb.toString());
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
							rm.obj = map.get("error_text").toString();
							return rm;
						} else if (map.get("status").toString().equals("0")) {
							rm.state = 1;
							// On success the whole parsed reply map is passed on, and
							// opWeiZhangData reads its fields on the UI thread.
							rm.obj = map;
						} else {
							rm.state = 3;
							return rm;
						}
					} else {
						rm.state = 3;
						return rm;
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

		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			
			// Dismissed before branching so every outcome clears the progress dialog.
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			
			if (result.state == 1) {
				// Unchecked cast of the map stored in doInBackground; the fields are read as
				// strings.
				Map<String, String> map = (Map<String, String>) result.obj;
				// A record missing any expected key makes getString throw JSONException, which is
				// turned into an alert here.
				try {
					opWeiZhangData(map);
				} catch (JSONException e) {
					CommonTools.alert(context, "违章信息无法解析,请稍后重试！");
				}
			} else if (result.state == 2) {
				CommonTools.alert(context, result.obj.toString());
			} else if (result.state == 4) {
				CommonTools.alert(context, "无法查询,或请检查网络！");
			} else {
				CommonTools.alert(context, "违章信息查询失败,请稍后重试！");
			}
		}

		/**
		 * 处理违章车辆信息
		 * 
		 * @param map
		 * @throws JSONException
		 */
		private void opWeiZhangData(Map<String, String> map)
				throws JSONException {
			// Header fields are copied from the reply, and the plate replaces the title image as
			// the screen title.
			wzinfo.plate = map.get("plate");
			wzinfo.engine = map.get("engine");
			wzinfo.update = map.get("update");
			wzinfo.count = map.get("count");
			String mxs = map.get("lists");

			view_title_img.setVisibility(View.GONE);
			view_title_text.setVisibility(View.VISIBLE);
			view_title_text.setText(wzinfo.plate);

			// Cleared before rebuilding so a repeated query does not duplicate rows.
			wzinfo.mxs.clear();
			// The "lists" value is a JSON array in string form, parsed into one JSONObject per
			// violation.
			List<JSONObject> list = JsonUtil.parseJsonArray(mxs);
			int size = list.size();
			// An empty array shows the no-violation notice and hides the submit panel instead of
			// filling the list.
			if (size != 0) {
				weizhang_ok.setVisibility(View.GONE);
				
				for (JSONObject jsonOb : list) {
					// 字段: wid act date area fine score
					WeiZhangMXInfo wzmx = new WeiZhangMXInfo();
					wzmx.id = jsonOb.getString("wid");
					wzmx.act = jsonOb.getString("act");
					wzmx.date = jsonOb.getString("date");
					wzmx.area = jsonOb.getString("area");
					wzmx.fine = jsonOb.getString("fine");
					wzmx.score = jsonOb.getString("score");
					wzinfo.mxs.add(wzmx);
				}
				adapter.setData(wzinfo.mxs);
			}else{
				//没有违章
				weizhang_ok.setVisibility(View.VISIBLE);
				view_submit_panel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 违章处理请求 call=处理人,tel=处理电话
	 * 
	 */
	private class WeiZhangOp extends AsyncTask<Map, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try (InputStream is = HttpRequestClient.weiZhangChuLi(context,
					params[0])) {
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = "";
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					System.out.println(sb.toString());
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
							rm.obj = map.get("error_text").toString();
							return rm;
						} else if (map.get("status").toString().equals("0")) {
							rm.state = 1;
						} else {
							rm.state = 3;
							return rm;
						}
					} else {
						rm.state = 3;
						return rm;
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

		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			waitDialog.dismiss();
			if (result.state == 1) {
				CommonTools.alert(context, "违章处理完成！");
				//更新界面（清空列表 ，显示提示） 修改界面提示语
				wzinfo=new WeiZhangInfo();
				adapter.setData(wzinfo.mxs);
				
				weizhang_ok.setText("恭喜您，您已经成功提交订单。\n\r我们将在24小时内与您联系!\n\r 400-000-0000  010-00000000");
				// 超链接电话
				weizhang_ok.setFocusable(true);
				// Autolink turns the phone numbers in the notice text into tappable links.
				weizhang_ok.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				
				weizhang_ok.setVisibility(View.VISIBLE);
				view_submit_panel.setVisibility(View.GONE);
				
			} else if (result.state == 2) {
				CommonTools.alert(context, result.obj.toString());
			} else {
				CommonTools.alert(context, "违章处理失败！");
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			}
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    /**
	     * 当键盘keyCode等于返回键时，做相应的操作
	     */
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	back();  
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
