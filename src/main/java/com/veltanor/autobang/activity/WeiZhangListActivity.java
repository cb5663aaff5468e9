/*
 * Read-only screen that lists the WeiZhangInfo records passed in the "data" extra under the car
 * number passed in "carno". The activity is its own click listener, so the two back controls both
 * lead to back() and the kefu button to call(), and the hardware back key also goes to back().
 */
package com.veltanor.autobang.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.WeiZhangListAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.util.List;

public class WeiZhangListActivity extends BaseActivity implements
        OnClickListener {
    private WeiZhangListAdapter adapter;
    private List<WeiZhangInfo> wzinfos;
    private WeiZhangListActivity context;
    private ListView lv;
    private Button view_back, view_kefu;
    private TextView view_carno;
    private View view_wz_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.form_weizhanglist);
        // The list comes straight from the intent extra and is given to the adapter unchanged.
        wzinfos = (List<WeiZhangInfo>) getIntent().getSerializableExtra("data");
        initUI();
    }

    private void initUI() {
        view_back = (Button) findViewById(R.id.form_back);
        // The activity is the listener for every clickable view, and onClick tells them apart by
        // view id.
        view_back.setOnClickListener(context);
        view_kefu = (Button) findViewById(R.id.form_kefu);
        view_kefu.setOnClickListener(context);

        lv = (ListView) findViewById(R.id.weizhang_listview);
        adapter = new WeiZhangListAdapter(context, wzinfos);
        lv.setAdapter(adapter);

        view_wz_back = findViewById(R.id.weizhang_back);
        view_wz_back.setOnClickListener(context);

        view_carno =  (TextView) findViewById(R.id.weizhang_carno);
        view_carno.setText(getIntent().getStringExtra("carno"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The header back button and the weizhang_back view fall through to the same back() call.
        case R.id.form_back:
        case R.id.weizhang_back:
            back();
            break;
        case R.id.form_kefu:
            context.call();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        // Back is consumed here so that navigation goes through back() instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            ok = true;
        } else {
            ok = super.onKeyDown(keyCode, event);
        }
        return ok;
    }

}
