/*
 * A form screen reads six text fields and requires five of them to be non-empty. After the user
 * confirms in a popup, it sends the values as a parameter map to
 * RequestUtil.jiazhaonianshen_submit on an AsyncTask. The phone field is prefilled from the "user"
 * preferences, and the date field is prefilled from CommonTools.getSimpDate() and edited through a
 * DatePickerDialog. When the result has state 1, the phone is saved and a second popup offers to
 * open MainActivity or go back; any other state shows result.msg. The popwin field is shared, so
 * each new popup replaces it and every dismiss acts on the most recently created one.
 */
package com.veltanor.autobang.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.common.util.CommonTools;
import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.Date;
import java.util.Map;

public class JiaZhaoNianShenActivity extends BaseActivity {
	/**
	 * Holds this activity so that inner classes and anonymous listeners can reach its methods and
	 * views.
	 */
	private JiaZhaoNianShenActivity context;
	private Button view_back, view_kefu, view_submit;
	private EditText view_jiashizhenghao, view_chizhengrenxingming,
			view_jiazhaosuozaidi, view_chulingshijian;
	private EditText view_lianxiren, view_lianxidianhua;
	/**
	 * One listener instance serves the back, kefu and submit buttons and the date field, and it
	 * dispatches on view id.
	 */
	private ClickListener clicklistener = new ClickListener();
	/**
	 * Reassigned by both submit() and onPostExecute, so it only ever refers to the latest popup.
	 */
	private PopupWindow popwin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_jiazhaonianshen);
		initUI();
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clicklistener);

		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(clicklistener);

		view_submit = (Button) findViewById(R.id.form_submit);
		view_submit.setOnClickListener(clicklistener);

		view_jiashizhenghao = (EditText) findViewById(R.id.app_jiashizhenghao);
		view_chizhengrenxingming = (EditText) findViewById(R.id.app_chizhengrenxingming);
		view_jiazhaosuozaidi = (EditText) findViewById(R.id.app_jiazhaosuozaidi);
		view_chulingshijian = (EditText) findViewById(R.id.app_chulingshijian);
		view_lianxiren = (EditText) findViewById(R.id.app_lianxiren);
		view_lianxidianhua = (EditText) findViewById(R.id.app_lianxidianhua);

		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no "sp_phone" value has been saved, leaving the field
		// for the user to fill.
		view_lianxidianhua.setText(sp.getString("sp_phone", ""));
		// The date field's text is later parsed by CommonTools.getSimpData when the picker opens,
		// so this initial value must be in a form that method accepts.
		view_chulingshijian.setText(CommonTools.getSimpDate());
		view_chulingshijian.setOnClickListener(clicklistener);
	}

	/**
	 * Checks fields in screen order and stops at the first empty one, focusing it and showing an
	 * alert. Values are trimmed, so input made only of spaces counts as empty.
	 */
	private void submit() {
		final String jiashizhenghao = view_jiashizhenghao.getText().toString().trim();
		if (TextUtils.isEmpty(jiashizhenghao)) {
			view_jiashizhenghao.requestFocus();
			CommonTools.alertError(context, "驾驶证号 不能为空!");
			return;
		}
		final String chizhengrenxingming = view_chizhengrenxingming.getText()
				.toString().trim();
		if (TextUtils.isEmpty(chizhengrenxingming)) {
			view_chizhengrenxingming.requestFocus();
			CommonTools.alertError(context, "持证人姓名 不能为空!");
			return;
		}
		final String jiazhaosuozaidi = view_jiazhaosuozaidi.getText().toString()
				.trim();
		if (TextUtils.isEmpty(jiazhaosuozaidi)) {
			view_jiazhaosuozaidi.requestFocus();
			CommonTools.alertError(context, "驾照所在地 不能为空!");
			return;
		}
		// This field is the only one sent without an emptiness check.
		final String chulingshijian = view_chulingshijian.getText().toString()
				.trim();

		final String lianxiren = view_lianxiren.getText().toString().trim();
		if (TextUtils.isEmpty(lianxiren)) {
			view_lianxiren.requestFocus();
			CommonTools.alertError(context, "联系人 不能为空!");
			return;
		}

		final String lianxidianhua = view_lianxidianhua.getText().toString()
				.trim();
		if (TextUtils.isEmpty(lianxidianhua)) {
			view_lianxidianhua.requestFocus();
			CommonTools.alertError(context, "联系电话 不能为空!");
			return;
		}
		View view = context.getLayoutInflater().inflate(R.layout.pop_comfim,
				null);
		popwin = createPopupWindow4panel(view, true);
		TextView content = (TextView) view.findViewById(R.id.msg_content);
		Button submit = (Button) view.findViewById(R.id.form_submit);
		Button cancle = (Button) view.findViewById(R.id.form_cancle);
		content.setText("确认提交该订单?");
		submit.setText("确认");
		cancle.setText("取消");
		// The values sent are the final locals captured at validation time, so edits made while
		// the popup is open are not submitted.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
				// Starts from the base parameters returned by RequestUtil.getParams() and adds the
				// six form values under short keys.
				Map<String, String> map = RequestUtil.getParams();
				map.put("phone", lianxidianhua);
				map.put("jszh", jiashizhenghao);
				map.put("czrxm", chizhengrenxingming);
				map.put("jzszd", jiazhaosuozaidi);
				map.put("clsj", chulingshijian);
				map.put("uname", lianxiren);
				// The wait dialog stays up until onPostExecute calls closeWaitDialog, whatever the
				// result.
				showWaitDialog("正在提交订单,请稍后...", false);
				new SubmitTask().execute(map);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
			}
		});
		popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	class SubmitTask extends AsyncTask<Map<String, String>, Void, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.jiazhaonianshen_submit(context,
					params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if (result.state == 1) {
				// Saves the phone from the field's current text, not from the value that was
				// submitted.
				MainActivity.savePhone(view_lianxidianhua.getText().toString()
						.trim());
				View view = context.getLayoutInflater().inflate(
						R.layout.pop_dingdan_comfim, null);
				popwin = createPopupWindow4panel(view, true);
				TextView content = (TextView) view.findViewById(R.id.msg_content);
				Button submit = (Button) view.findViewById(R.id.form_submit);
				Button cancle = (Button) view.findViewById(R.id.form_cancle);
				String msg = getString(R.string.dingdan_msg1);
				content.setText(msg);
				submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						Intent toDingDan = new Intent(context,
								MainActivity.class);
						// MainActivity is started with the action string "ACTION_DINGDAN", and
						// finish() then removes this form so back does not return to it.
						toDingDan.setAction("ACTION_DINGDAN");
						startActivity(toDingDan);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						back();
					}
				});
				popwin.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}

	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.form_back:
				back();
				break;
			case R.id.form_kefu:
				context.call();
				break;
			case R.id.form_submit:
				submit();
				break;
			case R.id.app_chulingshijian:
				/** 弹出 日期选择框 */
				Date myDate = CommonTools.getSimpData(view_chulingshijian
						.getText().toString());
				// Date.getYear() counts years from 1900, hence the added 1900. getMonth() is
				// zero-based, the same as DatePickerDialog's month argument, and getDate() is the
				// day of the month.
				DatePickerDialog ddialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Builds year-month-day with two-digit month and day. For example,
								// monthOfYear 2 and dayOfMonth 5 give "-03-05", while monthOfYear
								// 10 gives "11" with no padding.
								String newTime = new StringBuilder()
										.append(year)
										.append("-")
										.append((monthOfYear + 1) < 10 ? "0"
												+ (monthOfYear + 1)
												: (monthOfYear + 1))
										.append("-")
										.append((dayOfMonth < 10) ? "0"
												+ dayOfMonth : dayOfMonth)
										.toString();
								view_chulingshijian.setText(newTime);
							}
						}, myDate.getYear() + 1900, myDate.getMonth(),
						myDate.getDate());
				ddialog.show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is consumed, so the form_back button and the cancel button on the success
		// popup, which both call back(), are the ways out of this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
