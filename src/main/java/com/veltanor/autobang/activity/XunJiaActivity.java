/*
 * Screen for publishing a repair price inquiry. On submit, the three required fields are checked
 * in order, the form becomes a parameter map, a blocking wait dialog is shown, and AddXunJiaTask
 * sends the request off the main thread. The task turns the reply into a numeric state.
 * onPostExecute then dismisses the dialog, shows a toast, and leaves the screen only on success.
 * Both the on-screen back button and the hardware back key go through back(), so the exit
 * animation is always the same.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 发布询价：填写维修项目、出厂时间、是否走保险、联系人和电话，提交后返回询价列表
 */
public class XunJiaActivity extends BaseActivity {

	/**
	 * Holds this activity so the listener and the task can pass it where a Context is needed.
	 */
	private XunJiaActivity context;
	private Button view_back, view_submit;
	private TextView view_city;
	private EditText view_broken, view_date, view_linkp, view_tel;
	private CheckBox view_canbao;
	/**
	 * This activity's own dialog field, separate from the private one in BaseActivity, so
	 * closeWaitDialog there does not dismiss it; onPostExecute does.
	 */
	private Dialog waitDialog;
	/**
	 * Never changed in this class, so every inquiry carries this city id.
	 */
	private String currCityId = "1";// 北京
	private ClickListener clickListener = new ClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.xunjia_publish);
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);
		view_submit = (Button) findViewById(R.id.form_submit);
		view_submit.setOnClickListener(clickListener);
		view_city = (TextView) findViewById(R.id.xunjia_city);
		view_city.setText(" 北京  北京市");
		view_broken = (EditText) findViewById(R.id.xunjia_broken);
		view_date = (EditText) findViewById(R.id.xunjia_date);
		view_canbao = (CheckBox) findViewById(R.id.xunjia_canbao);
		view_linkp = (EditText) findViewById(R.id.xunjia_linkp);
		view_tel = (EditText) findViewById(R.id.xunjia_tel);
	}

	/** 检查并提交询价 */
	private void submit() {
		String broken = view_broken.getText().toString().trim();
		// Checks run in form order and stop at the first empty field, which gets focus so the user
		// lands on it.
		if (TextUtils.isEmpty(broken)) {
			CommonTools.alert(context, "维修项目 不能为空!");
			view_broken.requestFocus();
			return;
		}
		String linkp = view_linkp.getText().toString().trim();
		if (TextUtils.isEmpty(linkp)) {
			CommonTools.alert(context, "联系人 不能为空!");
			view_linkp.requestFocus();
			return;
		}
		String tel = view_tel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			CommonTools.alert(context, "联系电话 不能为空!");
			view_tel.requestFocus();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("cityid", currCityId);
		map.put("broken", broken);
		// The date is optional and is sent as typed, possibly empty, with no validation.
		map.put("date", view_date.getText().toString().trim());
		// The checkbox is sent as "1" when checked and "0" otherwise.
		map.put("canbao", view_canbao.isChecked() ? "1" : "0");
		map.put("linkp", linkp);
		map.put("tel", tel);
		// Not cancelable, so the back key cannot dismiss it and the form cannot be submitted again
		// until the task ends.
		waitDialog = showDialogView(getLayoutInflater().inflate(R.layout.popwin_waiting, null), false);
		new AddXunJiaTask().execute(map);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.form_back:
				back();
				break;
			case R.id.form_submit:
				submit();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through back() for the slide-out animation, and consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交询价 1 成功，2 服务端失败，3 解析失败，4 无法联网
	 */
	private class AddXunJiaTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try {
				InputStream is = HttpRequestClient.addXunJia(context, params[0]);
				// A null stream is treated as no network connection (state 4).
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info;
					// readLine drops line breaks, so a multi-line reply is joined into one line
					// before parsing.
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					is.close();
					CommonTools.debugPrint(sb.toString());
					// Any reply that is not a JSON object gives null here, which becomes state 3.
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map == null) {
						rm.state = 3;
					} else if (map.get("status").toString().equals("0")) {
						rm.state = 1;
					} else {
						rm.state = 2;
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
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Only success leaves the screen. States 2 and 3 share one message.
			if (result.state == 1) {
				CommonTools.alert(context, " 询价发布成功! ");
				back();
			} else if (result.state == 4) {
				CommonTools.alert(context, "连接超时，请检查网络。");
			} else {
				CommonTools.alert(context, "询价发布失败,请稍后重试！");
			}
		}
	}
}
