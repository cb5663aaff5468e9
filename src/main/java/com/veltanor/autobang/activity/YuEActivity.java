/*
 * Lets the user pay an order from the account balance. onCreate reads the payment number from the
 * intent and starts GetYeETask, which fills yue and clears isloading. submit() uses yue to check
 * the balance and the allowpay flag before it starts SubmitTask. On success SubmitTask writes the
 * remaining balance to the "user" preferences. It then either returns RESULT_OK when the screen
 * was opened from the order list, or shows a popup that opens MainActivity with the ACTION_DINGDAN
 * or ACTION_MAIN action. Both tasks run their callbacks on the UI thread, so the shared fields
 * need no locking.
 */
package com.veltanor.autobang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.YuEinfo;

import java.util.Map;

/**
 * 
*@Package:com.veltanor.autobang.activity
*@ClassName: YuEActivity
*@Description: 余额支付执行
 */
public class YuEActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The activity itself, used as the click listener, the Context for requests and the parent of
	 * the popup.
	 */
	private YuEActivity context;
	/**
	 * The "user" preferences: the stored phone and password are read before loading, and
	 * sp_balance is written after a successful payment.
	 */
	private SharedPreferences sp;

	private Button view_back;
	private Button view_kefu;
	private Button view_submit;

	/**
	 * Starts true so that a submit tap before the first load finishes only shows the waiting
	 * alert. GetYeETask clears it whether the load succeeds or fails.
	 */
	private boolean isloading = true;

	/**
	 * Read from the intent, default false. After a successful payment it chooses between returning
	 * a result and showing the popup.
	 */
	private boolean from_dingdan = false;// 该界面来源于订单列表

	private String payno;
	/**
	 * Set only when the load returns state 1, and stays null otherwise.
	 */
	private YuEinfo yue;
	private TextView view_username;
	private TextView view_yueinfo;
	/**
	 * Kept in a field so the anonymous button listeners can dismiss it.
	 */
	private PopupWindow popwin;
	private TextView view_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		setContentView(R.layout.form_yuezhifu);
		// Passed unchanged into both requests; it is null when the intent carries no "payno"
		// extra.
		payno = getIntent().getStringExtra("payno");
		from_dingdan = getIntent().getBooleanExtra("from_dingdan", false);
		// Must run before the task starts, because onPostExecute writes to the TextViews bound
		// here.
		initUI();

		// 获取余额信息
		Map<String, String> map = RequestUtil.getParams();
		// Missing credentials are sent as empty strings.
		map.put("phone", sp.getString("sp_phone", ""));
		map.put("passwd", sp.getString("sp_password", ""));
		map.put("payno", payno);
		showWaitDialog("获取账户余额信息,请稍后...", true);
		new GetYeETask().execute(map);
	}

	private void initUI() {
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
		view_submit = (Button) findViewById(R.id.form_submit);
		view_submit.setOnClickListener(context);
		view_username = (TextView) findViewById(R.id.yuezhifu_username);
		view_yueinfo = (TextView) findViewById(R.id.yuezhifu_yue);
		view_pay = (TextView) findViewById(R.id.yuezhifu_pay);
	}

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

		default:
			break;
		}
	}

	/**
	 * Checks run in order: still loading, then balance against amount due, then allowpay. For
	 * example, a balance of "50.00" and an amount due of "80" gives 50 < 80, so the top-up alert
	 * is shown.
	 */
	private void submit() {

		try {
			if (isloading) {
				CommonTools.alertError(context, "正在加载账户余额信息,请稍后...");
			} else {
				// If the load failed, yue is null; this line then throws, and the catch shows the
				// parsing-error alert instead of submitting.
				double double_yue = Double.parseDouble(yue.getYue());
				double double_paymoney = Double.parseDouble(yue.getPaymoney());
				if (double_yue < double_paymoney) {
					CommonTools.alertError(context, "当前余额不足,请联系客服充值!");
				} else if ("0".equals(yue.getAllowpay())) {
					CommonTools.alertError(context, "无法完成支付,,请联系客服人员!");
				} else {
					// 提交余额支付订单
					Map<String, String> map = RequestUtil.getParams();
					// The phone comes from the loaded balance info, not from the preferences.
					map.put("phone", yue.getPhone());
					map.put("allowpay", yue.getAllowpay());
					map.put("payno", payno);
					showWaitDialog("正在提交支付信息,请稍后...", false);
					new SubmitTask().execute(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonTools.alertError(context, "余额信息解析错误,请联系客服人员!");
		}
	}

	/**
	 * 获取余额信息异步请求
	 */
	class GetYeETask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set again here in case the task is run after a previous load has finished.
			isloading = true;
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.getYuEinfo(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			// Cleared before the state check, so a failed load also lets submit() run, where the
			// null yue reaches the catch.
			isloading = false;
			closeWaitDialog();
			if (result.state == 1) {// 信息加载成功
				// When state is 1, obj is expected to hold a YuEinfo; any other type would throw
				// ClassCastException.
				yue = (YuEinfo) result.obj;
				view_username.setText(yue.getPhone());
				view_yueinfo.setText("账户余额: ￥" + yue.getYue());
				view_pay.setText("需付金额: ￥" + yue.getPaymoney());
			} else {
				view_username.setText("用户信息 加载失败...");
				view_yueinfo.setText("账户余额 加载失败...");
				view_pay.setText("需付金额 加载失败...");
				CommonTools.alertError(context, result.msg);
			}

		}
	}

	/**
	 * 提交余额支付异步请求
	 */
	class SubmitTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.yuE_submit(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if (result.state == 1) {// 支付成功
				
				// 更新余额
				double double_yue = Double.parseDouble(yue.getAfterpaymoney());
				if(double_yue<0){
					double_yue=0;
				}
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("sp_balance", double_yue+"");
				edit.commit();
				
				if (from_dingdan) {
					// 来源于订单支付,返回订单界面
					setResult(RESULT_OK);
					back();
				} else {
					// 弹窗提示跳转到订单界面或主界面
					View view = context.getLayoutInflater().inflate(
							R.layout.pop_dingdan_comfim, null);
					popwin = createPopupWindow4panel(view, true);
					TextView content = (TextView) view
							.findViewById(R.id.msg_content);
					Button submit = (Button) view.findViewById(R.id.form_submit);
					Button cancle = (Button) view.findViewById(R.id.form_cancle);
					String msg = getString(R.string.dingdan_msg1);
					content.setText(msg);
					// Both popup buttons dismiss it, open MainActivity and finish this screen.
					// They differ only in the action: ACTION_DINGDAN here, ACTION_MAIN on the
					// other button.
					submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popwin.dismiss();
							Intent toDingDan = new Intent(context,
									MainActivity.class);
							toDingDan.setAction("ACTION_DINGDAN");
							startActivity(toDingDan);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					});
					cancle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popwin.dismiss();
							Intent toDingDan = new Intent(context,
									MainActivity.class);
							toDingDan.setAction("ACTION_MAIN");
							startActivity(toDingDan);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					});
					popwin.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}

			} else {
				// On failure the server message is shown and the stored balance is left unchanged.
				CommonTools.alertError(context, result.msg);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through back() and consumed, so the default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;// Consume the event
		}
		return super.onKeyDown(keyCode, event);
	}
}
