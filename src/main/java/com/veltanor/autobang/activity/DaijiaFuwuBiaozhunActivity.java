/*
 * Shows a static service-fee page for the driver service from form_daijia_fuwubiaozhun, with a
 * back button and a phone button both handled by onClick.
 */
package com.veltanor.autobang.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;

/**
 * 代驾-服务费标准-页面
 */
public class DaijiaFuwuBiaozhunActivity extends BaseActivity implements View.OnClickListener {

	private DaijiaFuwuBiaozhunActivity context;
	
	//View
	private Button view_back,view_kefu;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		setContentView(R.layout.form_daijia_fuwubiaozhun);
		// findView
		view_back=(Button)findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu=(Button)findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key after calling back(), the same path the on-screen back button
		// takes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.form_back://返回
			back();
			break;
		case R.id.form_kefu://电话按钮			
			// Delegates to the inherited call(), as the phone buttons on the other pages do.
			context.call();
			break;
		
		default:
			break;
		}
	}
	
}
