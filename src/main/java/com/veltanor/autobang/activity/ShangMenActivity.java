/*
 * Collects a contact name, phone and address plus a date and time, and posts them to the server
 * together with the payno string from the launching intent. Tapping the time field opens a date
 * picker that chains into a time picker, and both pickers rewrite the same TextView. submit()
 * validates the three text fields, asks for confirmation in a popup, and then runs SubmitTask off
 * the main thread. On success the phone is saved and the screen either returns RESULT_OK to its
 * caller, when launched with from_dingdan, or offers a popup that restarts MainActivity with one
 * of two actions.
 */
package com.veltanor.autobang.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ShangMenActivity extends BaseActivity
{
	private ShangMenActivity context;
	private EditText view_lianxiren, view_lianxidianhua, view_addr;
	private TextView view_time;
	private Button view_submit, view_back, view_kefu;
	private ClickListener clicklistener = new ClickListener();
	/**
	 * Read from the "payno" intent extra and sent unchanged as the "payno" request parameter.
	 */
	private String payno;
	/**
	 * Holds whichever popup was created last, either the confirm popup or the success popup; the
	 * dismiss handlers read this field, so they close the most recent one.
	 */
	private PopupWindow popwin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_shangmen);
		
		payno = getIntent().getStringExtra("payno");
		// Decides what happens after a successful submit: true returns RESULT_OK and leaves, false
		// shows the follow-up popup.
		from_dingdan = getIntent().getBooleanExtra("from_dingdan", false);

		initUI();
	}

	private void initUI()
	{
		view_submit = (Button) findViewById(R.id.form_submit);
		view_submit.setOnClickListener(clicklistener);
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clicklistener);
		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(clicklistener);
		
		view_lianxiren = (EditText) findViewById(R.id.shangmen_lianxiren);
		view_lianxidianhua = (EditText) findViewById(R.id.shangmen_lianxidianhua);
		view_addr = (EditText) findViewById(R.id.shangmen_addr);
		view_time = (TextView) findViewById(R.id.shangmen_shijian);
		
		// Prefills the phone from the "user" preferences key "sp_phone", or empty if none is
		// stored; a successful submit stores the entered phone through MainActivity.savePhone.
		view_lianxidianhua.setText(context.getSharedPreferences("user", MODE_PRIVATE).getString("sp_phone", ""));
		// Both pickers later parse this text back through CommonTools, so any text written here
		// must stay in a form those parsers accept.
		view_time.setText(CommonTools.getSimpDate() + " " + CommonTools.getSimpTime() + ":00");
		
		view_time.setOnClickListener(clicklistener);
		
	}

	/**
	 * Counts onDateSet callbacks since the time field was last tapped; it is reset to 0 on each
	 * tap so the time picker opens once per tap.
	 */
	int dialog_flag = 0;
	private boolean from_dingdan = false;
	
	/**
	 * Seeds the picker in 24-hour mode with the hour and minute parsed from v's current text, then
	 * writes newDate plus the zero-padded time with seconds fixed at 00; hour 9 and minute 5 give
	 * "09:05:00".
	 */
	private void showTimePickerDialog(final TextView v, final String newDate)
	{
		Date myDate = CommonTools.getSimpTime(v.getText().toString());
		TimePickerDialog timedialog = new TimePickerDialog(context, new OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				String hour_ = hourOfDay + "";
				String minute_ = minute + "";
				if (hourOfDay < 10)
				{
					hour_ = "0" + hourOfDay;
				}
				if (minute < 10)
				{
					minute_ = "0" + minute;
				}
				v.setText(newDate + " " + hour_ + ":" + minute_ + ":00");
			}
		}, myDate.getHours(), myDate.getMinutes(), true);

		timedialog.show();

	}
	
	/**
	 * Checks the trimmed fields in order (name, phone, address), alerts about and focuses the
	 * first empty one, and stops there; the time field is never validated because it always holds
	 * a value.
	 */
	private void submit()
	{
		final String lianxiren = view_lianxiren.getText().toString().trim();
		if (TextUtils.isEmpty(lianxiren))
		{
			CommonTools.alertError(context, "联系人不能为空！");
			view_lianxiren.requestFocus();
			return;
		}
		final String lianxidianhua = view_lianxidianhua.getText().toString().trim();
		if (TextUtils.isEmpty(lianxidianhua))
		{
			CommonTools.alertError(context, "联系电话不能为空！");
			view_lianxidianhua.requestFocus();
			return;
		}
		final String addr = view_addr.getText().toString().trim();
		if (TextUtils.isEmpty(addr))
		{
			CommonTools.alertError(context, "上门地址不能为空！");
			view_addr.requestFocus();
			return;
		}
		View view = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
		popwin = createPopupWindow4panel(view, true);
		TextView content = (TextView) view.findViewById(R.id.msg_content);
		Button submit = (Button) view.findViewById(R.id.form_submit);
		Button cancle = (Button) view.findViewById(R.id.form_cancle);
		content.setText("确认提交该信息?");
		submit.setText("确认");
		cancle.setText("取消");
		
		submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popwin.dismiss();
				Map<String, String> map = RequestUtil.getParams();
				map.put("payno", payno);
				map.put("name", lianxiren);
				map.put("phone", lianxidianhua);
				map.put("addr", addr);
				// The time is read when the confirm button is tapped, so a change made while the
				// popup is open would still be sent.
				map.put("yydate", view_time.getText().toString());
				// The wait dialog is closed in SubmitTask.onPostExecute for both success and
				// failure.
				showWaitDialog("正在提交处理,请稍后...", false);
				new SubmitTask().execute(map);
			}
		});
		cancle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popwin.dismiss();
			}
		});
		popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	class ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.form_back:
				back();
				break;
			case R.id.form_kefu:
				context.call();
				break;
			case R.id.form_submit:
				submit();
				break;
			case R.id.shangmen_shijian:
				dialog_flag = 0;
				// Date.getYear counts from 1900, hence the +1900 below; the month stays 0-based,
				// as DatePickerDialog expects.
				Date myDate = CommonTools.getSimpData(view_time.getText().toString());
				DatePickerDialog ddialog = new DatePickerDialog(context, new OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// monthOfYear is 0-based, so 1 is added before padding; monthOfYear 2 and
						// dayOfMonth 7 give "-03-07" after the year.
						String newTime = year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
						// onDateSet may be called more than once; open the time picker only the first time
						if (dialog_flag == 0)
						{
							showTimePickerDialog(view_time, newTime);
						}
						dialog_flag++;
					}
				}, myDate.getYear() + 1900, myDate.getMonth(), myDate.getDate());
				ddialog.show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs RequestUtil.shangmen_submit in the background and handles the response on the UI
	 * thread.
	 */
	class SubmitTask extends AsyncTask<Map<String, String>, Void, ResponseInfo>
	{

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params)
		{
			ResponseInfo rs = RequestUtil.shangmen_submit(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result)
		{
			super.onPostExecute(result);
			closeWaitDialog();
			// A state of 1 counts as success; any other value shows the server's msg.
			if (result.state == 1)
			{
				MainActivity.savePhone(view_lianxidianhua.getText().toString().trim());
				if (from_dingdan)
				{
					setResult(Activity.RESULT_OK);
					back();
				}
				else
				{
					// Both buttons of this popup finish this screen and start MainActivity with
					// the same slide animation; they differ only in the action, ACTION_DINGDAN or
					// ACTION_MAIN.
					View view = context.getLayoutInflater().inflate(R.layout.pop_dingdan_comfim, null);
					popwin = createPopupWindow4panel(view, true);
					TextView content = (TextView) view.findViewById(R.id.msg_content);
					Button submit = (Button) view.findViewById(R.id.form_submit);
					Button cancle = (Button) view.findViewById(R.id.form_cancle);
					String msg = getString(R.string.dingdan_msg1);
					content.setText(msg);
					
					submit.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							popwin.dismiss();
							Intent toDingDan = new Intent(context, MainActivity.class);
							toDingDan.setAction("ACTION_DINGDAN");
							startActivity(toDingDan);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					});
					cancle.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							popwin.dismiss();
							Intent toDingDan = new Intent(context, MainActivity.class);
							toDingDan.setAction("ACTION_MAIN");
							startActivity(toDingDan);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
					});
					popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
			else
			{
				CommonTools.alertError(context, result.msg);
			}
		}
		
	}

	/**
	 * Returning true for the back key means the hardware back button does nothing here, so the
	 * screen is left only through form_back or the success paths.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// consume the back key without calling super
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
