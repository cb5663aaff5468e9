/*
 * Collects an order form and sends it to the server. The pickup address and coordinates come from
 * the launching intent. The pickup time starts at the current moment and is edited through a date
 * dialog that opens a time dialog. The vehicle model is picked in CarTypeChangeActivity and comes
 * back through onActivityResult. Submitting checks the fields, asks for confirmation in a popup,
 * then posts the form in SubmitTask; on success a second popup sends the user to MainActivity and
 * finishes this screen.
 */
package com.veltanor.autobang.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.common.util.CommonTools;
import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.Date;
import java.util.Map;

public class BaoYangActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity so that anonymous listeners and SubmitTask can use it as Context and
	 * click listener, where a bare this would mean the inner object.
	 */
	private BaoYangActivity context;
	/**
	 * Shared by the confirmation popup and the success popup, so each dismiss call closes
	 * whichever one was created last.
	 */
	private PopupWindow popwin;
	private SharedPreferences sp;
	/**
	 * Filled from intent extras and left null if they are missing; a null addr shows as "取车地点:
	 * null" and is sent that way as qcdd.
	 */
	private String lng, lat, addr;
	private Button view_back, view_submit, view_kefu;
	private TextView view_addr;
	private EditText view_qucheshijian, view_lianxiren, view_lianxidianhua;
	private TextView view_cheliangxinghao;
	private View view_getCarType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// The "user" preferences supply the login flag and stored phone used below to prefill the
		// contact phone.
		sp = context.getSharedPreferences("user", Activity.MODE_PRIVATE);
		setContentView(R.layout.form_baoyang);
		// Any exception while reading the extras is swallowed, leaving lng, lat and addr
		// unchanged.
		try {
			Intent in = getIntent();
			lng = in.getStringExtra("lng");
			lat = in.getStringExtra("lat");
			addr = in.getStringExtra("addr");
		} catch (Exception e) {
		}
		initUI();
	}

	private void initUI() {
		view_submit = (Button) this.findViewById(R.id.form_submit);
		view_submit.setOnClickListener(context);
		view_back = (Button) this.findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu = (Button) this.findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);

		view_addr = (TextView) this.findViewById(R.id.baoyang_addr);
		view_addr.setText("取车地点: " + addr);

		view_qucheshijian = (EditText) this.findViewById(R.id.baoyang_qucheshijian);
		view_cheliangxinghao = (TextView) this.findViewById(R.id.baoyang_cheliangxinghao);
		view_lianxiren = (EditText) this.findViewById(R.id.baoyang_lianxiren);
		view_lianxidianhua = (EditText) this.findViewById(R.id.baoyang_lianxidianhua);

		// The date and time pickers later parse this same text with CommonTools.getSimpData and
		// getSimpTime, so the default must stay in a form those helpers accept.
		view_qucheshijian.setText(CommonTools.getSimpDate() + " " + CommonTools.getSimpTime() + ":00");
		view_qucheshijian.setOnClickListener(context);
		// The phone is prefilled only for a logged-in user; otherwise the field keeps its layout
		// default.
		if (sp.getBoolean("sp_islogin", false)) {
			view_lianxidianhua.setText(sp.getString("sp_phone", ""));
		}
		view_getCarType = this.findViewById(R.id.baoyang_getcartype);
		view_getCarType.setOnClickListener(context);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The model picker returns its choice in the "info" extra, and only this request and
		// result code pair updates the field.
		if (requestCode == CarTypeChangeActivity.requst_code_getCarType && resultCode == CarTypeChangeActivity.response_code_ok) {
			view_cheliangxinghao.setText(data.getStringExtra("info"));
		}
	}

	/**
	 * Checks model, contact and phone in that order, stops at the first empty one and focuses it;
	 * the pickup time is not checked because it always holds a default.
	 */
	private void submit() {
		final String qucheshijian = view_qucheshijian.getText().toString().trim();
		final String chelilangxinghao = view_cheliangxinghao.getText().toString().trim();
		if (TextUtils.isEmpty(chelilangxinghao)) {
			CommonTools.alertError(context, "车辆型号不能为空！");
			view_cheliangxinghao.requestFocus();
			return;
		}
		final String lianxiren = view_lianxiren.getText().toString().trim();
		if (TextUtils.isEmpty(lianxiren)) {
			CommonTools.alertError(context, "联系人不能为空！");
			view_lianxiren.requestFocus();
			return;
		}
		final String lianxidianhua = view_lianxidianhua.getText().toString().trim();
		if (TextUtils.isEmpty(lianxidianhua)) {
			CommonTools.alertError(context, "联系电话不能为空！");
			view_lianxidianhua.requestFocus();
			return;
		}
		View view = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
		popwin = createPopupWindow4panel(view, true);
		TextView content = (TextView) view.findViewById(R.id.msg_content);
		Button submit = (Button) view.findViewById(R.id.form_submit);
		Button cancle = (Button) view.findViewById(R.id.form_cancle);
		content.setText("确认提交该订单?");
		submit.setText("确认");
		cancle.setText("取消");
		// The values were captured as finals during checking, so edits made while the popup is
		// open are not sent.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
				// Starts from the shared base parameters from RequestUtil and adds the five order
				// fields.
				Map<String, String> map = RequestUtil.getParams();
				map.put("phone", lianxidianhua);
				map.put("qcsj", qucheshijian);
				map.put("qcdd", addr);
				map.put("clxh", chelilangxinghao);
				map.put("uname", lianxiren);
				// The wait dialog stays up until onPostExecute closes it.
				showWaitDialog("正在提交订单,请稍后...", false);
				new SubmitTask().execute(map);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
			}
		});
		popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed, so only the form_back button leaves this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_back:
			back();
			break;
		case R.id.form_kefu:
			call();
			break;
		case R.id.form_submit:
			submit();
			break;
		case R.id.baoyang_qucheshijian:
			// Reset before each date dialog so that its first onDateSet opens exactly one time
			// dialog.
			dialog_flag = 0;
			Date myDate = CommonTools.getSimpData(view_qucheshijian.getText().toString());
			DatePickerDialog ddialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based and both parts are padded, so monthOfYear 2 and
					// dayOfMonth 5 give "-03-05".
					String newTime = year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
					if (dialog_flag == 0) {
						showTimePickerDialog(view_qucheshijian, newTime);
					}
					dialog_flag++;
				}
			}, 1900 + myDate.getYear(), myDate.getMonth(), myDate.getDate());
			ddialog.show();
			break;
		case R.id.baoyang_getcartype:
			Intent intent = new Intent(context, CarTypeChangeActivity.class);
			startActivityForResult(intent, CarTypeChangeActivity.requst_code_getCarType);
			overridePendingTransition(R.anim.push_left_in, 0);
			break;
		}
	}

	// 只在第一次 onDateSet 回调时打开时间选择框
	int dialog_flag = 0;

	/**
	 * Seeds the clock from the field's current time and writes the chosen date plus time back;
	 * hour 9 and minute 5 with date D give "D 09:05:00".
	 */
	private void showTimePickerDialog(TextView v, String newDate) {
		Date myDate = CommonTools.getSimpTime(v.getText().toString());
		TimePickerDialog timedialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour_ = hourOfDay + "";
				String minute_ = minute + "";
				if (hourOfDay < 10) {
					hour_ = "0" + hourOfDay;
				}
				if (minute < 10) {
					minute_ = "0" + minute;
				}
				v.setText(newDate + " " + hour_ + ":" + minute_ + ":00");
			}
		}, myDate.getHours(), myDate.getMinutes(), true);
		timedialog.show();
	}

	/**
	 * Runs the submit request off the UI thread; onPostExecute then updates the UI on the main
	 * thread.
	 */
	class SubmitTask extends AsyncTask<Map<String, String>, Void, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			// Only the first map is sent; submit always passes exactly one.
			ResponseInfo rs = RequestUtil.baoyangdaili_submit(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// A state of 1 counts as success and stores the contact phone through MainActivity;
			// any other state shows result.msg.
			if (result.state == 1) {
				MainActivity.savePhone(view_lianxidianhua.getText().toString().trim());
				View view = context.getLayoutInflater().inflate(R.layout.pop_dingdan_comfim, null);
				// Replaces the confirmation popup; both buttons open MainActivity and finish this
				// screen, differing only in the action string.
				popwin = createPopupWindow4panel(view, true);
				TextView content = (TextView) view.findViewById(R.id.msg_content);
				Button submit = (Button) view.findViewById(R.id.form_submit);
				Button cancle = (Button) view.findViewById(R.id.form_cancle);
				String msg = getString(R.string.dingdan_msg1);
				content.setText(msg);
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						Intent toDingDan = new Intent(context, MainActivity.class);
						toDingDan.setAction("ACTION_DINGDAN");
						startActivity(toDingDan);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						Intent toDingDan = new Intent(context, MainActivity.class);
						toDingDan.setAction("ACTION_MAIN");
						startActivity(toDingDan);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
				popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}
}
