/*
 * Shows one shop's details from a serialized BaojiaInfo passed under the "baojia" extra. onCreate
 * sets the layout and reads that extra, then initUI fills the text views and a read-only rating
 * bar from it. One shared ClickListener routes taps by view id: going back, opening
 * MapViewActivity with the shop's mapIndex, dialing a phone number, or opening PingLunActivity
 * with the same BaojiaInfo. The extra must be present before initUI runs, because every displayed
 * field is read from it.
 */
package com.veltanor.autobang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.BaojiaInfo;

public class ShopActivity extends BaseActivity {
	private ShopActivity context;
	private BaojiaInfo baojia;

	private Button view_back;
	private TextView view_name;

	private TextView view_addr;

	private RatingBar view_level;

	private TextView view_count1;
	private TextView view_count2;
	private TextView view_count3;
	private TextView view_count4;
	private TextView view_price;

	private TextView view_map;

	private Button view_call;
	private Button view_pinglun;

	private ClickListener clickListener = new ClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.setContentView(R.layout.shopinfo);
		// initUI dereferences baojia for each field, so an intent without this extra fails at the
		// first setText.
		baojia = (BaojiaInfo) this.getIntent().getSerializableExtra("baojia");

		initUI();
	}

	/**
	 * 初始化相关界面信息
	 */
	private void initUI() {
		view_back = (Button) this.findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);
		
		view_name = (TextView) this.findViewById(R.id.shop_name);
		view_name.setText(baojia.cname);
		
		view_addr = (TextView) this.findViewById(R.id.shop_addr);
		view_addr.setText("地址： " + baojia.mapIndex);
		
		view_level = (RatingBar) this.findViewById(R.id.shop_level);
		// rank is parsed as a whole number, e.g. "4" gives four stars; a blank or non-numeric rank
		// throws NumberFormatException here.
		view_level.setRating(Integer.parseInt(baojia.rank));
		// Consuming every touch keeps the bar display-only, so the user cannot change the shown
		// rating.
		view_level.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		view_count1 = (TextView) this.findViewById(R.id.shop_count1);
		view_count2 = (TextView) this.findViewById(R.id.shop_count2);
		view_count3 = (TextView) this.findViewById(R.id.shop_count3);
		view_count4 = (TextView) this.findViewById(R.id.shop_count4);
		view_price = (TextView) this.findViewById(R.id.shop_price);
		
		view_count1.setText(baojia.pubcount);
		view_count2.setText(baojia.mntPubCount);
		view_count3.setText(baojia.userCount);
		view_count4.setText(baojia.mntuserCount);
		view_price.setText(baojia.price);
		
		view_map = (TextView) this.findViewById(R.id.shop_map);
		view_map.setOnClickListener(clickListener);
		
		view_call = (Button) this.findViewById(R.id.shop_call);
		view_call.setOnClickListener(clickListener);
		
		view_pinglun = (Button) this.findViewById(R.id.shop_pinglun);
		view_pinglun.setOnClickListener(clickListener);
	}

	// 说明：点击软件中的返回键时应返回上一级
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() runs first, and the superclass key handling still runs afterwards for every key,
		// BACK included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按下的如果是BACK
			this.back();
		}
		return super.onKeyDown(keyCode, event);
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
			case R.id.shop_map:
				Intent map = new Intent(context, MapViewActivity.class);
				map.putExtra("shopinfo", baojia.mapIndex);
				context.next(map);
				break;
			case R.id.shop_call:
				// The mobile number takes priority; the landline ctel is used only when pmobile is
				// blank after trimming. Both fields must be non-null, since trim is called on them
				// directly.
				String call =  baojia.pmobile.trim();
				if(TextUtils.isEmpty(call)){
					call = baojia.ctel.trim();
				}
				if(TextUtils.isEmpty(call)){
					CommonTools.alert(context, "无法联系商户,信息不完整!");
				}else{
					// 用intent启动拨打电话
					Uri uri = Uri.parse("tel:" + call);
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
				break;
			case R.id.shop_pinglun:
				Intent pl = new Intent(context,PingLunActivity.class);
				pl.putExtra("baojia", baojia);
				startActivity(pl);
				// Passing zero for both animation ids suppresses the transition animation.
				ShopActivity.this.overridePendingTransition(0,0);
				break;
			default:
				break;
			}
		}
	}
	
}
