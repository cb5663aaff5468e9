/*
 * Collects a new shop's name, address, contact person and phone, and posts them to the server off
 * the UI thread. submit checks the fields in on-screen order, builds a parameter map, shows a
 * full-window waiting popup and starts SubmitTask. The task reads and parses the response into a
 * numeric state, and onPostExecute dismisses the popup and reports the result. waitPW is shared
 * between submit and the task, so it must be assigned before the task is executed.
 */
package com.veltanor.autobang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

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

public class ShopJoinActivity extends BaseActivity {
	private ShopJoinActivity context;

	private Button view_back;
	private EditText view_sname;
	private EditText view_saddr;
	private EditText view_linkp;
	private EditText view_tel;
	private Button view_submit;
	/**
	 * A new popup is created on each submit and dismissed in onPostExecute.
	 */
	private PopupWindow waitPW;

	private ClickListener clickListener = new ClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shopjoin);
		this.context = this;

		initUI();
	}

	/**
	 * 初始化相关界面信息
	 */
	private void initUI() {
		view_back = (Button) this.findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);

		view_sname = (EditText) this.findViewById(R.id.shop_name);
		view_saddr = (EditText) this.findViewById(R.id.shop_addr);
		view_linkp = (EditText) this.findViewById(R.id.shop_linkp);
		view_tel = (EditText) this.findViewById(R.id.shop_tel);
		view_submit = (Button) this.findViewById(R.id.form_submit);
		view_submit.setOnClickListener(clickListener);
	}

	/**
	 * 按键监听器
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.form_back:
				context.back();
				break;
			case R.id.form_submit:
				context.submit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops at the first blank field, focusing it and alerting, so each tap shows one error. For
	 * example, with the name filled and the address blank, the address field gets focus and
	 * nothing is sent.
	 */
	private void submit() {
		String sname = view_sname.getText().toString().trim();
		if (TextUtils.isEmpty(sname)) {
			view_sname.requestFocus();
			CommonTools.alert(context, "商户名称 不能为空!");
			return;
		}
		String saddr = view_saddr.getText().toString().trim();
		if (TextUtils.isEmpty(saddr)) {
			view_saddr.requestFocus();
			CommonTools.alert(context, "商户地址 不能为空!");
			return;
		}

		String slinkp = view_linkp.getText().toString().trim();
		if (TextUtils.isEmpty(slinkp)) {
			view_linkp.requestFocus();
			CommonTools.alert(context, "联系人 不能为空!");
			return;
		}

		String stel = view_tel.getText().toString().trim();
		if (TextUtils.isEmpty(stel)) {
			view_tel.requestFocus();
			CommonTools.alert(context, "联系电话 不能为空!");
			return;
		}

		// These keys are the parameter names handed to HttpRequestClient.shopJoin; the contact
		// person goes under "call".
		Map map = new HashMap();
		map.put("name", sname);
		map.put("addr", saddr);
		map.put("call", slinkp);
		map.put("tel", stel);

		// Matching the parent in both directions makes the waiting view fill the whole window.
		waitPW = createPopupWindow(getLayoutInflater().inflate(
				R.layout.popwin_waiting, null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);

		waitPW.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		new SubmitTask().execute(map);

	}

	private class SubmitTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			// The state starts at 1 and each branch below overwrites it: 4 when no stream comes
			// back, 3 when parsing fails, when the status is unrecognised or on any exception.
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try (InputStream is = HttpRequestClient.shopJoin(context, params[0])) {
				if (is != null) {
					// Lines are joined without their line breaks and then parsed as a single JSON
					// object.
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = null;
					// 循环读入每一行
					while (null != (info = br.readLine())) {
						sb.append(info);
					}

					System.out.println(sb.toString());
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						// status is compared as text. A response with no status key throws a
						// NullPointerException here, which the catch turns into state 3.
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
						} else if (map.get("status").toString().equals("0")) {
								rm.state = 1;
						} else {
							rm.state = 3; // 内部错误
						}
					} else {
						rm.state = 3; // 内部错误
					}
				} else {
					rm.state = 4; // 无法连网
				}

			} catch (Exception e) {
				e.printStackTrace();
				rm.state = 3; // 内部错误
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			waitPW.dismiss();
			// Only state 1 shows the success alert and closes the screen; any other state leaves
			// the filled form in place so the user can retry.
			if (result.state == 1) {
				CommonTools.alert(context, " 商户入驻成功!");
				context.back();
			} else {
				CommonTools.alert(context, " 商户入驻失败,请稍后重试!");
			}
		}
	}

}
