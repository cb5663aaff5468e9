/*
 * Collects a designated-driver order and submits it. The start address arrives as an intent extra
 * and is shown. Tapping the time field opens a date picker that chains into a time picker, which
 * writes the date and time back into the field. submit validates the text fields, asks for
 * confirmation in a popup, then runs SubmitTask in the background. On success the phone is saved
 * and a second popup sends the user to MainActivity with either the order-list action or the main
 * action.
 */
package com.veltanor.autobang.activity;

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

/**
 * 代驾页面
 */
public class DaiJiaActivity extends BaseActivity implements View.OnClickListener {

	private DaiJiaActivity context;
	private SharedPreferences sp;
	//View
	private Button view_back,view_kefu, view_submit;	
	private EditText view_daijiashijian;
	private EditText view_daijiazhongdian;
	private EditText view_didianbuchong;
	private EditText view_lianxiren;
	private EditText view_lianxidianhua;
	private TextView view_addr;
	private TextView view_fuwufeibiaozhun;
	
	private String lng;
	private String lat;
	private String addr;
	
	//提交订单-弹出框
	private PopupWindow popwin;
	/**
	 * Counts onDateSet callbacks since the date picker was last opened; only the first one opens
	 * the time picker.
	 */
	int dialog_flag=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		this.sp = context.getSharedPreferences("user", MODE_PRIVATE);	
		setContentView(R.layout.form_daijia);		
		// A failure while reading the extras is ignored and leaves lng, lat and addr null; a null
		// addr is then shown as the text null in the address line.
		try{
			Intent in = getIntent();
			lng = in.getStringExtra("lng");
			lat = in.getStringExtra("lat");
			addr = in.getStringExtra("addr");
		}catch(Exception e){}
		initUI();
	}
		
	/**
	 * init UI composition
	 */
	private void initUI()
	{
		view_submit=(Button)findViewById(R.id.form_submit);
		view_submit.setOnClickListener(context);
		view_back=(Button)findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu=(Button)findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
		
		view_addr=(TextView)findViewById(R.id.daijia_addr);
		view_addr.setText("代驾地点: "+addr);		
		view_daijiashijian=(EditText)findViewById(R.id.daijia_daijiashijian);
		view_daijiazhongdian=(EditText)findViewById(R.id.daijia_daijiazhongdian);
		view_didianbuchong=(EditText)findViewById(R.id.daijia_didianbuchong);
		view_lianxiren=(EditText)findViewById(R.id.daijia_lianxiren);
		view_lianxidianhua=(EditText)findViewById(R.id.daijia_lianxidianhua);
		// Prefills the time with the current date and time, appending ":00" seconds to match what
		// onTimeSet writes into this field.
		view_daijiashijian.setText(CommonTools.getSimpDate()+" "+CommonTools.getSimpTime()+":00");
		view_daijiashijian.setOnClickListener(context);	
		view_fuwufeibiaozhun=(TextView)findViewById(R.id.daijia_fuwufeibiaozhun);
		view_fuwufeibiaozhun.setOnClickListener(context);
		
		// A logged-in user gets the stored phone as the default contact number, which stays
		// editable.
		if(sp.getBoolean("sp_islogin", false)) {
			view_lianxidianhua.setText(sp.getString("sp_phone",""));
		}
		
	}
	
	/**
	 * 提交订单
	 */
	private void submit() {
		// The time is the only field not checked for emptiness; initUI prefills it.
		final String daijiashijian = view_daijiashijian.getText().toString().trim();
		
		final String diajiazhongdian=view_daijiazhongdian.getText().toString().trim();
		// Fields are checked in screen order; the first empty one shows an error, takes focus and
		// ends the submit, so each tap shows at most one error.
		if(TextUtils.isEmpty(diajiazhongdian)){
			CommonTools.alertError(context, "代驾终点不能为空！");
			view_daijiazhongdian.requestFocus();
			return;
		}
		final String didianbuchong=view_didianbuchong.getText().toString().trim();
		if(TextUtils.isEmpty(didianbuchong)){
			CommonTools.alertError(context, "地点补充不能为空！");
			view_didianbuchong.requestFocus();
			return;
		}
		
		final String lianxiren=view_lianxiren.getText().toString().trim();
		if(TextUtils.isEmpty(lianxiren)){
			CommonTools.alertError(context, "联系人不能为空！");
			view_lianxiren.requestFocus();
			return;
		}
		final String lianxidianhua=view_lianxidianhua.getText().toString().trim();
		if(TextUtils.isEmpty(lianxidianhua)){
			CommonTools.alertError(context, "联系电话不能为空！");
			view_lianxidianhua.requestFocus();
			return;
		}

		// The values were read into final locals above, so edits made while this popup is open are
		// not sent.
		View view = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
		popwin = createPopupWindow4panel(view,true);
		TextView content = (TextView) view.findViewById(R.id.msg_content);
		Button submit = (Button) view.findViewById(R.id.form_submit);
		Button cancle = (Button) view.findViewById(R.id.form_cancle);
		content.setText("确认提交该订单?");
		submit.setText("确认");
		cancle.setText("取消");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popwin.dismiss();
				// Starts from the common request parameters and adds the order fields; djqd is the
				// address from the intent, which may be null.
				Map<String, String> map = RequestUtil.getParams();
				map.put("phone", lianxidianhua);
				map.put("uname", lianxiren);
				map.put("djqd", addr);
				map.put("djzd", diajiazhongdian);
				map.put("ddbc", didianbuchong);
				map.put("djsj", daijiashijian);
				// The wait dialog is closed in SubmitTask.onPostExecute on both success and
				// failure.
				showWaitDialog("正在提交订单,请稍后...", false);
				new SubmitTask().execute(map);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popwin.dismiss();
			}
		});
		popwin.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key with no action, so this page is left through the on-screen back
		// button or the popup after a successful submit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_back://返回
			back();
			break;
		case R.id.form_kefu://电话按钮			
			context.call();
			break;
		case R.id.form_submit://提交订单			
			submit();
			break;
		case R.id.daijia_daijiashijian://代驾时间
			// Reset on each tap so the first onDateSet of this picker opens the time picker.
			dialog_flag=0;
			final Date myDate=CommonTools.getSimpData(view_daijiashijian.getText().toString());
			// The picker starts on the date in the field; getYear counts years since 1900 and
			// getMonth is zero-based, which is what DatePickerDialog takes.
			DatePickerDialog ddialog = new DatePickerDialog(context,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so it is shifted by one; month and day
							// are padded to two digits, so month index 2 and day 5 give 03 and 05.
							String newTime=year+"-"+((monthOfYear+1)<10?("0"+(monthOfYear+1)):(monthOfYear+1))+"-"+(dayOfMonth<10?("0"+dayOfMonth):(dayOfMonth));
							if(dialog_flag==0){
								showTimePickerDialog(view_daijiashijian, newTime);
							}
							dialog_flag++;
						}
		      
					}, myDate.getYear()+1900, myDate.getMonth(), myDate.getDate());

			ddialog.show();
			
			break;
		case R.id.daijia_fuwufeibiaozhun://服务费标准	
			Intent in_fuwubiaozhun = new Intent(context, DaijiaFuwuBiaozhunActivity.class);
			next(in_fuwubiaozhun);
			break;			
		default:
			break;
		}
	}
	
	/**
	 * Opens a 24-hour time picker preset to the time in the field. When a time is set, it writes
	 * the chosen date, the zero-padded hour and minute, and ":00" seconds, so newDate with hour 9
	 * and minute 5 becomes newDate followed by 09:05:00.
	 */
	private void showTimePickerDialog(
            final TextView v, final String newDate) {
		Date myDate=CommonTools.getSimpTime(v.getText().toString());
		
		TimePickerDialog timedialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String hour_=new StringBuilder().append(hourOfDay).toString();
						String minute_=new StringBuilder().append(minute).toString();
						if(hourOfDay<10){
							hour_="0"+hourOfDay;
						}
						if(minute<10){
							minute_="0"+minute;
						}
						v.setText(newDate+" "+hour_+":"+minute_+":00");
					}
	      
				}, myDate.getHours(), myDate.getMinutes(), true);

		timedialog.show();
	}
	
	
	/**
	 * 根据条件异步请求
	 *
	 */
	class SubmitTask extends AsyncTask<Map<String, String>, Void, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			// Runs the submit request on the background thread; the result is handled on the UI
			// thread in onPostExecute.
			ResponseInfo rs = RequestUtil.daijia_submit(context,params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// A state of 1 means success; any other state shows result.msg as an error.
			if(result.state==1){
				//手机号码保存到本地
				MainActivity.savePhone(view_lianxidianhua.getText().toString().trim());
				//提示跳到订单列表-页面
				View view = context.getLayoutInflater().inflate(R.layout.pop_dingdan_comfim, null);
				// Reuses popwin for the follow-up popup; the confirm popup was already dismissed
				// before the task started.
				popwin = createPopupWindow4panel(view,true);
				TextView content = (TextView) view.findViewById(R.id.msg_content);
				Button submit = (Button) view.findViewById(R.id.form_submit);
				Button cancle = (Button) view.findViewById(R.id.form_cancle);				
				String msg = getString(R.string.dingdan_msg1);				
				content.setText(msg);
				submit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popwin.dismiss();		
						Intent toDingDan = new Intent(context, MainActivity.class);
						// Both choices restart MainActivity with an action string, this one for
						// the order list, then finish this page with a slide transition.
						toDingDan.setAction("ACTION_DINGDAN");
						startActivity(toDingDan);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
				cancle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popwin.dismiss();
						//返回到主列表-页面
						Intent toDingDan = new Intent(context, MainActivity.class);
						toDingDan.setAction("ACTION_MAIN");
						startActivity(toDingDan);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
												
					}
				});
				popwin.showAtLocation(DaiJiaActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				
			}else {
				CommonTools.alertError(context, result.msg);       
		       
			}
		}

	}
		
	
}
