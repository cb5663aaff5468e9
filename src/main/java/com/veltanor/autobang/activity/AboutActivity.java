/*
 * About screen with back, customer service and about-us buttons, all routed through one click
 * listener; both the on-screen back button and the hardware back key call back().
 */
package com.veltanor.autobang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	public static final String action = "about";

	private AboutActivity context;

	private Button view_back; // 返回
	private Button view_kefu; // 客服中心
	private Button view_about; // 关于我们

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		context = this;

		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);

		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);

		view_about = (Button) findViewById(R.id.about_guanyu);
		view_about.setOnClickListener(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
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
		case R.id.about_guanyu:
			// The help screen is opened with the action "about", which sets this launch apart from
			// WelcomeActivity's, whose intent has no action.
			Intent in_help = new Intent(context, HelpActivity.class);
			in_help.setAction(action);
			next(in_help);
			break;
		}

	}

}
