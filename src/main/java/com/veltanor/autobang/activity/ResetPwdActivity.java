/*
 * Resets a password in two steps held in a ViewFlipper. Child 0 takes the phone number and
 * requests a verification code through GetCheckCodeTask, and only a successful reply flips to
 * child 1, where the code and the new password typed twice are entered. ResetPwdTask then sends
 * the phone, the code and the Md5.getMD5 value of the new password, and on success returns through
 * back(). The back key steps from child 1 to child 0 before it leaves the screen.
 */
package com.veltanor.autobang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.common.util.CommonTools;
import com.common.util.Md5;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.Map;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ResetPwdActivity context;
	private ViewFlipper vf;
	private EditText view_phone;
	private Button view_getCheckCode;
	private EditText view_checkcode;
	private EditText view_password1;
	private EditText view_password2;
	private Button view_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_resetpwd);

		initUI();

	}

	private void initUI() {
		vf = (ViewFlipper) findViewById(R.id.resetpwd_viewflipper);// 独立两步
		
		view_phone = (EditText) findViewById(R.id.resetpwd_phone);
		
		view_getCheckCode = (Button) findViewById(R.id.resetpwd_getcheckcode);
		view_getCheckCode.setOnClickListener(context);
		
		view_checkcode = (EditText) findViewById(R.id.resetpwd_checkcode);
		view_password1 = (EditText) findViewById(R.id.resetpwd_newpassword1);
		view_password2 = (EditText) findViewById(R.id.resetpwd_newpassword2);
		
		view_submit = (Button) findViewById(R.id.resetpwd_submit);
		view_submit.setOnClickListener(context);
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(vf.getDisplayedChild()==1){
				vf.setDisplayedChild(0);
			}else{
				back();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetpwd_getcheckcode:// 获取验证码
			String phoneno = view_phone.getText().toString().trim();
			if(TextUtils.isEmpty(phoneno)){
				CommonTools.alertError(context, "手机号码不能为空!");
				return;
			}
			//获取验证码
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", phoneno);
			// Unlike the submit dialog this one is passed true; it is closed in
			// GetCheckCodeTask.onPostExecute either way.
			showWaitDialog("正在获取验证码!", true);
			new GetCheckCodeTask().execute(map);
			
			break;
		case R.id.resetpwd_submit://提交密码
			String checkcode = view_checkcode.getText().toString().trim();
			// A code shorter than four characters is refused locally, e.g. 123 never reaches the
			// server.
			if (TextUtils.isEmpty(checkcode)||checkcode.length()<4) {
				CommonTools.alertError(context, "请正确输入验证码");
				return;
			}
			String password1 = view_password1.getText().toString().trim();
			if (TextUtils.isEmpty(password1)) {
				CommonTools.alertError(context, "新密码 不能为空!");
				return;
			}
			String password2 = view_password2.getText().toString().trim();
			if (TextUtils.isEmpty(password2)) {
				CommonTools.alertError(context, "验证密码 不能为空!");
				return;
			}
			// Both entries are trimmed before comparing, so passwords differing only in outer
			// spaces count as equal.
			if (!password2.equals(password1)) {
				CommonTools.alertError(context, "两次密码不一致,请检查!");
				return;
			}

			Map<String, String> p = RequestUtil.getParams();
			// The phone is read again from the first step's field, so editing it after stepping
			// back changes which number is sent.
			p.put("phone", view_phone.getText().toString().trim());
			p.put("code", checkcode);
			// Only the value returned by Md5.getMD5 goes into the request, never the typed
			// password itself.
			p.put("newpwd", Md5.getMD5(password1));
			
			showWaitDialog("正在处理,请稍后...", false);
			new ResetPwdTask().execute(p);
			break;
		default:
			break;
		}
	}

	/** 获取验证码的异步任务类 */
	class GetCheckCodeTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... arg0) {
			ResponseInfo rs = RequestUtil.getCheckCode(context, arg0[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if (result.state == 1) {// 验证码请求成功
				// Index 1 is the code and password step; on failure the phone step stays shown.
				vf.setDisplayedChild(1);// go next step
				CommonTools.alert(context, "数据已提交,请检查短信验证码");
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}
	
	/** 密码重置的异步任务类 */
	class ResetPwdTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... arg0) {
			ResponseInfo rs = RequestUtil.resetPWD(context, arg0[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();

			// On failure the fields keep their values so the user can retry.
			if (result.state == 1) {// 密码修改成功
				CommonTools.alert(context, "密码修改成功!");
				//返回上一页
				back();
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}
	
	
}
