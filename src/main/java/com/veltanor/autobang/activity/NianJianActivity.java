/*
 * Books an annual inspection. The form gathers contact name, contact phone, car model, visit
 * address and inspection date, and submit() checks them in that order before asking for
 * confirmation in a popup. Confirming builds the request map from RequestUtil.getParams and runs
 * SubmitTask, which on success saves the phone through MainActivity.savePhone and shows a second
 * popup offering the order screen or going back. The phone field is prefilled from the "user"
 * preferences, the date starts from CommonTools.getSimpDate and changes through a
 * DatePickerDialog, and the model can be filled from CarTypeChangeActivity's result.
 */
package com.veltanor.autobang.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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

import com.common.util.CommonTools;
import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.Date;
import java.util.Map;

/**
 * 年检
 */
public class NianJianActivity extends BaseActivity {
	private NianJianActivity context;
	private Button view_back;
	private Button view_kefu;
	private Button view_submit;
	private TextView view_chepaihao;
	private TextView view_date;
	private EditText view_lianxiren;// 联系人
	private EditText view_lianxidianhua;// 联系电话
	private EditText view_addr;// 上门地址
	private EditText view_xinghao;//型号
	private View view_getCarType;
	/**
	 * Reassigned for the confirm popup and again for the success popup; each dismiss handler acts
	 * on whichever popup was stored last.
	 */
	private PopupWindow popwin;// 确认提交订单框
	private ClickListener clicklistener= new ClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_nianjian);
		
		initUI();
		
	}
	
	private void initUI() {
		view_submit = (Button) findViewById(R.id.nianjian_submit);
		view_submit.setOnClickListener(clicklistener);
		
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clicklistener);
		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(clicklistener);
		view_chepaihao = (TextView) findViewById(R.id.nianjian_no);
		
		view_date = (TextView) findViewById(R.id.nianjian_date);//初始默认车检日期
		view_lianxiren = (EditText) findViewById(R.id.nianjian_lianxiren);
		view_lianxidianhua = (EditText) findViewById(R.id.nianjian_lianxidianhua);
		view_xinghao = (EditText) findViewById(R.id.nianjian_xinghao);
		view_addr = (EditText) findViewById(R.id.nianjian_addr);
		
		//自动填充手机
		view_lianxidianhua.setText(context.getSharedPreferences("user",Context.MODE_PRIVATE).getString("sp_phone", ""));
		
		// This text is later sent as njdate and parsed back by CommonTools.getSimpData when the
		// picker opens, so both must agree on its format.
		view_date.setText(CommonTools.getSimpDate());
		view_date.setOnClickListener(clicklistener);

		view_getCarType = findViewById(R.id.nianjian_getcartype);
		view_getCarType.setOnClickListener(clicklistener);
	}
	
	private void submit() {

		// Fields are checked top to bottom; the first empty one gets an error and focus, and no
		// popup is built.
		final String lianxiren = view_lianxiren.getText().toString().trim();
		if (TextUtils.isEmpty(lianxiren)) {
			CommonTools.alertError(context, "请输入联系人信息");
			view_lianxiren.requestFocus();
			return;
		}
		
		final String lianxidianhua = view_lianxidianhua.getText().toString().trim();
		if (TextUtils.isEmpty(lianxidianhua)) {
			CommonTools.alertError(context, "请输入联系电话");
			view_lianxidianhua.requestFocus();
			return;
		}
		
		final String xinghao = view_xinghao.getText().toString().trim();
		if (TextUtils.isEmpty(xinghao)) {
			CommonTools.alertError(context, "请输入车辆型号");
			view_xinghao.requestFocus();
			return;
		}
		
		final String addr = view_addr.getText().toString().trim();
		if (TextUtils.isEmpty(addr)) {
			CommonTools.alertError(context, "请输入 上门地址");
			view_addr.requestFocus();
			return;
		}
		
		
		View view = this.context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
		this.popwin = BaseActivity.createPopupWindow4panel(view, true);

		TextView content = (TextView) view.findViewById(R.id.msg_content);
		Button submit = (Button) view.findViewById(R.id.form_submit);
		Button cancle = (Button) view.findViewById(R.id.form_cancle);
		content.setText("确认提交该订单?");
		submit.setText("确认");
		cancle.setText("取消");

		submit.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				popwin.dismiss();
				Map<String, String> map = RequestUtil.getParams();
				
				map.put("phone", lianxidianhua);
				// The date is read from the view at confirm time, unlike the other values, which
				// were captured as finals when submit() ran.
				map.put("njdate", view_date.getText().toString());
				map.put("uname", lianxiren);
				map.put("clxh",xinghao);
				map.put("addr", addr);
				
				// The wait dialog is closed in SubmitTask.onPostExecute on both success and
				// failure.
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

		this.popwin.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code paired with response_code_ok is accepted; the returned info extra
		// replaces whatever model was typed.
		if(requestCode==CarTypeChangeActivity.requst_code_getCarType && resultCode==CarTypeChangeActivity.response_code_ok){
			view_xinghao.setText(data.getStringExtra("info"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键被消费，不做处理
		boolean flag = true;
		// Keys other than back get the default handling; back returns true without calling back(),
		// so the hardware key does nothing and leaving goes through form_back.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.form_back:// 返回
				back();
				break;
			case R.id.form_kefu:// 客服
				context.call();
				break;
			case R.id.nianjian_submit:// 提交订单
				submit();
				break;
			case R.id.nianjian_date:// 检车日期
				// The picker opens on the date currently shown rather than on today.
				Date myDate = CommonTools.getSimpData(view_date.getText().toString());
				//弹出日期选择后， 成功之后，将新日期赋值给 检车日期 textview
				DatePickerDialog ddialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Picker months are zero-based, so one is added, and month and day are
						// padded to two digits, e.g. month index 2 and day 5 give -03-05.
						String newTime = new StringBuilder().append(year).append("-").append((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)).append("-").append((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth).toString();
						view_date.setText(newTime);
					}
				},
						myDate.getYear() + 1900, myDate.getMonth(), myDate.getDate());
				ddialog.show();
				break;
			case R.id.nianjian_getcartype: {//车型
				Intent intent = new Intent(context, CarTypeChangeActivity.class);
				// The chosen model comes back in onActivityResult under this request code.
				startActivityForResult(intent, CarTypeChangeActivity.requst_code_getCarType);
				overridePendingTransition(R.anim.push_left_in, 0);
			}
				break;
			}
			
		}
		
	}
	
	/** 提交订单的异步任务类 */
	class SubmitTask extends AsyncTask<Map<String, String>, Void, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.nianjian_submit(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if (result.state == 1) {// 提交成功
				//保存手机号,下次默认填充
				MainActivity.savePhone(view_lianxidianhua.getText().toString().trim());
				View view = context.getLayoutInflater().inflate(R.layout.pop_dingdan_comfim, null);
				popwin = BaseActivity.createPopupWindow4panel(view, true);

				TextView content = (TextView) view.findViewById(R.id.msg_content);
				Button submit = (Button) view.findViewById(R.id.form_submit);
				Button cancle = (Button) view.findViewById(R.id.form_cancle);
				String msg = getString(R.string.dingdan_msg1);
				content.setText(msg);

				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						// 跳转到订单管理界面
						Intent toDingDan = new Intent(context, MainActivity.class);
						// The form is finished right after MainActivity is started with this
						// action, so it does not remain behind it.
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
						// Dismissing without choosing the order screen leaves through back().
						back();
					}
				});

				popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
		
	}
	
}
