/*
 * Runs the user-center screen: a ViewFlipper holds an entry pane (child 0), a login form (1), a
 * registration form (2) and an account pane (3), and the click handler and back key switch between
 * them. Login and registration check the phone and password fields, hash the password with Md5 and
 * send the request through RequestUtil on an AsyncTask. On state 1, the task saves the phone,
 * hashed password, login flag, user id, balance and selected car index in the "user"
 * SharedPreferences and refreshes the account pane. It then either calls back() for the pay or
 * order actions, or shows the account pane. Logout asks for confirmation through a popup, clears
 * those keys and returns to the entry pane.
 */
package com.veltanor.autobang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.util.CommonTools;
import com.common.util.Md5;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.LoginInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.Map;

/**
 * 用户中心
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity; it is the click listener for every view and the Context for alerts,
	 * preferences and requests.
	 */
	private UserActivity context;
	/**
	 * Child indices are fixed by the setDisplayedChild calls: 0 entry, 1 login, 2 register, 3
	 * account info.
	 */
	private ViewFlipper vf;

	// 顶部按钮区域
	private Button view_back;
	private Button view_kefu;

	// 进入登录界面
	private View toLogin;
	private View toRegistry;

	// 登录界面
	private EditText view_username;
	private EditText view_password;
	private Button view_login_submit;
	private TextView view_forget;

	// 注册界面
	private EditText view_reg_username;
	private EditText view_reg_password;
	private EditText view_reg_password2;
	private Button view_reg_submit;

	// 用户详细信息界面
	private TextView view_userinfo_username;
	private TextView view_userinfo_balance;

	// 信用卡按钮
	private TextView view_xinyongka;
	// 常见问题按钮
	private TextView view_qa;

	// popupwindow for comfirm
	private PopupWindow popwin;

	/**
	 * The "user" preferences file, shared by onCreate, initUI, both tasks and logout; it holds the
	 * login state that decides the first pane.
	 */
	private SharedPreferences sp;

	/**
	 * Null when the launching intent has no action; only ACTION_ZHIFU or ACTION_DINGDAN make a
	 * successful login or registration call back() instead of showing the account pane.
	 */
	private String action = null;// 接收意图,判断是否需要进行下一步操作
	public static final String ACTION_ZHIFU = "action_zhifu";// 从支付页面跳转过来
	public static final String ACTION_DINGDAN = "action_dingdan";// 从下单页面跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_userinfo);
		// Must be set before initUI, which reads sp_phone and sp_balance to fill the fields.
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		initUI();
		// Any exception while reading the intent is swallowed, so action stays null and success
		// falls through to the account pane.
		try {
			Intent intent = getIntent();
			action = intent.getAction();
		} catch (Exception e) {
		}

		// 如果已经登录，直接显示详细信息界面
		if (sp.getBoolean("sp_islogin", false)) {
			// A stored sp_islogin of true skips the entry pane; without the key the flipper keeps
			// its first child.
			vf.setDisplayedChild(3);
		}
	}

	private void initUI() {
		vf = (ViewFlipper) findViewById(R.id.user_viewflipper);
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);

		toLogin = findViewById(R.id.user_tologin);
		toRegistry = findViewById(R.id.user_toregistry);
		toLogin.setOnClickListener(context);
		toRegistry.setOnClickListener(context);

		view_username = (EditText) findViewById(R.id.userlogin_username);
		view_password = (EditText) findViewById(R.id.userlogin_password);
		view_login_submit = (Button) findViewById(R.id.userlogin_submit);
		view_forget = (TextView) findViewById(R.id.userlogin_forget);
		view_forget.setText(Html.fromHtml("<u>忘记密码</u>"));
		view_login_submit.setOnClickListener(context);
		view_forget.setOnClickListener(context);

		// Prefills the login phone with the last saved number, or leaves it empty when none is
		// stored.
		view_username.setText(sp.getString("sp_phone", ""));

		view_reg_username = (EditText) findViewById(R.id.userreg_username);
		view_reg_password = (EditText) findViewById(R.id.userreg_password);
		view_reg_password2 = (EditText) findViewById(R.id.userreg_password2);
		view_reg_submit = (Button) findViewById(R.id.userreg_submit);
		view_reg_submit.setOnClickListener(context);

		view_userinfo_username = (TextView) findViewById(R.id.userinfo_username);
		view_userinfo_balance = (TextView) findViewById(R.id.userinfo_balance);
		view_userinfo_username.setText(sp.getString("sp_phone", ""));
		// The balance falls back to "0.0" when absent, giving "余额: ￥0.0元".
		view_userinfo_balance.setText("余额: ￥" + sp.getString("sp_balance", "0.0") + "元");
		view_userinfo_username.setOnClickListener(context);

		// 信用卡
		view_xinyongka = (TextView) findViewById(R.id.userinfo_xinyongka);
		// 常见问题
		view_qa = (TextView) findViewById(R.id.userinfo_qa);
		view_xinyongka.setOnClickListener(context);
		view_qa.setOnClickListener(context);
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
		case R.id.user_tologin:
			vf.setDisplayedChild(1);
			break;
		case R.id.user_toregistry:
			vf.setDisplayedChild(2);
			break;
		case R.id.userlogin_forget:// 忘记密码
			Intent resetpwd = new Intent(context, ResetPwdActivity.class);
			next(resetpwd);
			break;
		case R.id.userlogin_submit:
			login();
			break;
		case R.id.userreg_submit:
			registry();
			break;
		// Tapping the phone number on the account pane is the only route to the logout
		// confirmation.
		case R.id.userinfo_username:
			logout();
			break;
		case R.id.userinfo_xinyongka:
			CommonTools.alertError(context, "暂缓开通,敬请谅解!");
			break;
		case R.id.userinfo_qa:
			Intent toWenTi = new Intent(context, ChangJianWenTiActivity.class);
			next(toWenTi);
			break;
		default:
			break;
		}
	}

	private void logout() {
		View popview = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
		// A new popup is built on every call and kept in popwin so both button listeners can
		// dismiss it.
		popwin = createPopupWindow4panel(popview, true);
		TextView content = (TextView) popview.findViewById(R.id.msg_content);
		Button submit = (Button) popview.findViewById(R.id.form_submit);
		Button cancle = (Button) popview.findViewById(R.id.form_cancle);

		content.setText("是否退出登录?");
		submit.setText("退出登录");
		cancle.setText("取消");

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popwin.dismiss();
				// 清空本地保存的用户信息,用户id置为-1
				SharedPreferences.Editor edit = sp.edit();
				// curruserid is overwritten with "-1" rather than removed, while the other login
				// keys are deleted.
				edit.putString("curruserid", "-1");
				edit.remove("carid");
				edit.remove("sp_islogin");
				edit.remove("sp_password");
				edit.remove("sp_phone");
				edit.remove("sp_userid");
				edit.remove("sp_balance");
				// commit() writes synchronously, so the keys are gone before the entry pane is
				// shown.
				edit.commit();
				vf.setDisplayedChild(0);
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popwin.dismiss();
			}
		});

		popwin.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void login() {
		String username = view_username.getText().toString().trim();

		// The phone must be non-empty, at least 11 characters and start with "1": "13800000000"
		// passes, "23800000000" and "1380000" fail; longer strings are not rejected.
		if (TextUtils.isEmpty(username) || username.length() < 11 || !username.startsWith("1")) {
			CommonTools.alertError(context, "请正确输入手机号码");
			view_username.requestFocus();
			return;
		}

		String password = view_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CommonTools.alertError(context, "密码 不能为空!");
			view_password.requestFocus();
			return;
		}

		// 请求登录
		Map<String, String> params = RequestUtil.getParams();
		params.put("phone", username);
		// Only the Md5 hash goes into the request under "passwd"; the plain password is never put
		// in params.
		params.put("passwd", Md5.getMD5(password));

		// The request runs off the UI thread; the result is handled in LoginTask.onPostExecute.
		new LoginTask().execute(params);
	}

	private void registry() {
		String username = view_reg_username.getText().toString().trim();

		if (TextUtils.isEmpty(username) || username.length() < 11 || !username.startsWith("1")) {
			CommonTools.alertError(context, "请正确输入手机号码");
			view_reg_username.requestFocus();
			return;
		}

		String password = view_reg_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CommonTools.alertError(context, "密码 不能为空!");
			view_reg_password.requestFocus();
			return;
		}

		String password2 = view_reg_password2.getText().toString().trim();
		if (TextUtils.isEmpty(password2)) {
			CommonTools.alertError(context, "重复密码 不能为空!");
			view_reg_password2.requestFocus();
			return;
		}

		// Compared after trimming, so " abc" and "abc" count as the same password.
		if (!password.equals(password2)) {
			CommonTools.alertError(context, "两次密码输入不一致,请检查!");
			view_reg_password2.requestFocus();
			return;
		}

		// 请求注册
		Map<String, String> params = RequestUtil.getParams();
		params.put("phone", username);
		// password2 equals password here, so hashing either gives the same value.
		params.put("passwd", Md5.getMD5(password2));

		new RegistryTask().execute(params);
	}

	/**
	 * The wait dialog opens in onPreExecute and closes in onPostExecute, so it stays up for the
	 * whole request.
	 */
	class LoginTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("登录中,请稍后...", false);
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			// Only the first map is used; login() always passes exactly one.
			ResponseInfo rs = RequestUtil.login(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// 此处state= 1 表示登录成功
			if (result.state == 1) {
				CommonTools.alertSucc(context, "登录成功!");
				LoginInfo loginInfo = (LoginInfo) result.obj;
				// 保存用户名密码
				SharedPreferences.Editor edit = sp.edit();
				// Reads the form fields again when the response arrives, not the values that were
				// sent, so it stores what the fields hold at that moment.
				edit.putString("sp_phone", view_username.getText().toString().trim());
				edit.putString("sp_password", Md5.getMD5(view_password.getText().toString().trim()));
				edit.putBoolean("sp_islogin", true);
				edit.putString("sp_userid", loginInfo.getUid());
				edit.putString("sp_balance", loginInfo.getBalance());
				// 车辆索引
				try {
					// 登录成功进行车辆选择
					int index = Integer.parseInt(loginInfo.getSelected().trim());
					if (index < 0) {
						index = 0;
					}
					edit.putInt("sp_selectcarindex", index);
				} catch (NumberFormatException e) {
					edit.putInt("sp_selectcarindex", 0);// 转换异常,默认选择第一辆车
				}

				// Everything is committed in one batch before the account pane is filled from the
				// stored values.
				edit.commit();
				view_userinfo_username.setText(sp.getString("sp_phone", ""));
				view_userinfo_balance.setText("余额: ￥" + sp.getString("sp_balance", "0.0") + "元");
				// 从支付页面跳转过来
				if (action != null && ACTION_ZHIFU.equals(action)) {
					back();
					// 从下单页面跳转过来
				} else if (action != null && ACTION_DINGDAN.equals(action)) {
					back();
				} else {
					vf.setDisplayedChild(3);
				}
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}

	/**
	 * Mirrors LoginTask but calls RequestUtil.registry and reads the registration fields; a
	 * successful registration also marks the user as logged in.
	 */
	class RegistryTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("提交注册信息,请稍后...", false);
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs = RequestUtil.registry(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// 此处state= 1 表示注册成功
			if (result.state == 1) {
				CommonTools.alertSucc(context, "注册成功!");
				LoginInfo loginInfo = (LoginInfo) result.obj;
				// 保存用户名和密码
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("sp_phone", view_reg_username.getText().toString().trim());
				edit.putString("sp_password", Md5.getMD5(view_reg_password.getText().toString().trim()));
				edit.putBoolean("sp_islogin", true);
				edit.putString("sp_userid", loginInfo.getUid());
				edit.putString("sp_balance", loginInfo.getBalance());

				// 车辆索引
				try {
					// 注册成功进行车辆选择
					int index = Integer.parseInt(loginInfo.getSelected().trim());
					if (index < 0) {
						index = 0;
					}
					edit.putInt("sp_selectcarindex", index);
				} catch (NumberFormatException e) {
					edit.putInt("sp_selectcarindex", 0);// 转换异常,默认选择第一辆车
				}

				edit.commit();
				view_userinfo_username.setText(sp.getString("sp_phone", ""));
				view_userinfo_balance.setText("余额: ￥" + sp.getString("sp_balance", "0.0") + "元");
				// 从支付页面跳转过来
				if (action != null && ACTION_ZHIFU.equals(action)) {
					back();
					// 从下单页面跳转过来
				} else if (action != null && ACTION_DINGDAN.equals(action)) {
					back();
				} else {
					vf.setDisplayedChild(3);
				}
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}

	/**
	 * 重写系统返回键,先判断当前界面,如果不是则首先回到入口界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From the login or registration form, back returns to the entry pane; from the entry
			// or account pane it calls back().
			if (vf.getDisplayedChild() == 1 || vf.getDisplayedChild() == 2) {
				// 如果是登录或注册界面--点击返回键是跳到入口界面
				vf.setDisplayedChild(0);
			} else {
				back();
			}
		} else {
			// Keys other than back keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the system's own back handling does not also
		// run.
		return true;
	}
}
