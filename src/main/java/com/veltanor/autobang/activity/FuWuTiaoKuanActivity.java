/*
 * Shows the form_tiaokuan layout and routes its form_back and form_kefu buttons through onClick to
 * back() and call().
 */
package com.veltanor.autobang.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;

public class FuWuTiaoKuanActivity extends BaseActivity implements OnClickListener{
	private FuWuTiaoKuanActivity context;
	private Button view_back,view_kefu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_tiaokuan);
		context=this;
		view_back=(Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu=(Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r=true;
		// The back key is consumed (returns true) and handled by back() instead of the default;
		// other keys fall through to the base class.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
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
		default:
			break;
		}
	}
	
}
