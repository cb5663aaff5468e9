/*
 * Static screen that shows the form_yinsi layout with a back button and a kefu button. The
 * activity listens for both buttons itself; back() runs for the back button and the hardware back
 * key, and call() runs for kefu.
 */
package com.veltanor.autobang.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;

public class YinSiActivity extends BaseActivity implements OnClickListener {
    private Button view_back, view_kefu;
    private YinSiActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_yinsi);
        // context has to be set before the listeners below, because it is the object passed to
        // setOnClickListener.
        context = this;
        view_back = (Button) findViewById(R.id.form_back);
        view_back.setOnClickListener(context);
        view_kefu = (Button) findViewById(R.id.form_kefu);
        view_kefu.setOnClickListener(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        // The hardware back key takes the same path as the back button and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            ok = true;
        } else
            ok = super.onKeyDown(keyCode, event);
        return ok;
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
