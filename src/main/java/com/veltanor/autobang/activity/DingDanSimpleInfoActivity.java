/*
 * Displays one order's details from the map passed as the "data" extra and offers payment when the
 * status allows it. onCreate reads the payno, ddtype, ddstatus, uname and phone entries. initUI
 * then fills the header views and picks a body by ddtype: type1op parses "wzlists" into
 * WeiZhangInfo rows for lv, and type2op parses the "lists" JSON array for lv2. Payment starts in
 * submit(), which needs the login flag in the "user" preferences and launches ShangMenActivity or
 * YuEActivity for a result. A successful result closes this screen.
 */
package com.veltanor.autobang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.DingDan_Simp_Adapter;
import com.veltanor.autobang.adapter.DingDan_WeiZhang_Adapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DingDanSimpleInfoActivity extends BaseActivity implements OnClickListener{
	private DingDanSimpleInfoActivity context;
	/**
	 * Opened on the "user" preferences file in onCreate; only sp_islogin is read from it, in
	 * submit().
	 */
	private SharedPreferences sp;
	private String payno,type,status,lianxiren,phone;
	private Button view_back,view_kefu,view_submit;
	private TextView view_type,view_payno,view_status,view_lianxiren,view_phone;
	private ListView lv,lv2;
	private View bottom_panel;
	private View baseinfo;
	/**
	 * ddtype values matched in initUI with equals, so the ddtype text must match one of them
	 * exactly.
	 */
	public static final String TYPE_WEIZHANGDAIJIAO="违章代缴";
	public static final String TYPE_DAIJIAFUWU="代驾服务";
	public static final String TYPE_JIAZHAONIANSHEN="驾照年审";
	public static final String TYPE_NIANJIANDAIBAN="年检代办";
	public static final String TYPE_BAOYANGDAILI="保养代理";
	/**
	 * Only this ddstatus value makes the bottom panel visible.
	 */
	public static final String STATUS_WEIZHIFU="待支付";
	private ScrollView sv;
	/**
	 * Kept after onCreate because type1op and type2op read their list JSON from it.
	 */
	private Map<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		sp=context.getSharedPreferences("user", Context.MODE_PRIVATE);
		setContentView(R.layout.form_dingdan_simple);
		// Any failure reading the extra, including a value that is not a Map, shows an error and
		// finishes before initUI runs. initUI can therefore assume map is non-null.
		try{
			map=(Map<String, String>) getIntent().getSerializableExtra("data");
			if(map==null){
				CommonTools.alertError(context, "订单详情空!");
				finish();
				return;
			}
			payno=map.get("payno");
			type=map.get("ddtype");
			status=map.get("ddstatus");
			lianxiren=map.get("uname");
			phone=map.get("phone");
		}catch (Exception e) {
			e.printStackTrace();
			CommonTools.alertError(context, "数据空!");
			finish();
			return;
		}
		
		initUI();
	}
	private void initUI(){
		
		view_back=(Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu=(Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
		view_submit=(Button) findViewById(R.id.form_submit);
		view_submit.setOnClickListener(context);
		
		sv=(ScrollView) findViewById(R.id.dingdan_simp_scrollview);
		
		bottom_panel=findViewById(R.id.public_bottom_panel);
		
		view_type=(TextView) findViewById(R.id.dingdan_simp_type);
		view_payno=(TextView) findViewById(R.id.dingdan_simp_payno);
		view_status=(TextView) findViewById(R.id.dingdan_simp_status);
		view_lianxiren=(TextView) findViewById(R.id.dingdan_lianxiren);
		view_phone=(TextView) findViewById(R.id.dingdan_phone);
		view_type.setText(type);
		view_payno.setText(payno);
		view_status.setText(status);
		view_lianxiren.setText(lianxiren);
		view_phone.setText(phone);
		
		// status is null when the map lacks ddstatus. Calling equals on the constant sends that
		// case to the hidden branch instead of throwing.
		if(STATUS_WEIZHIFU.equals(status)){
			bottom_panel.setVisibility(View.VISIBLE);
		}else{
			//不显示底部支付面板
			bottom_panel.setVisibility(View.GONE);
		}
		{
			baseinfo=findViewById(R.id.dingdan_simp_baseinfo);
			lv=(ListView) findViewById(R.id.dingdan_listview);
			lv2=(ListView) findViewById(R.id.dingdan_listview2);
		}
		
		
		// Only TYPE_WEIZHANGDAIJIAO goes to type1op; the four other known types share type2op. Any
		// other value, including a missing ddtype, shows an error and finishes, returning before
		// the scroll below.
		if(TYPE_WEIZHANGDAIJIAO.equals(type)){
			type1op();
		}else if(TYPE_BAOYANGDAILI.equals(type)){
			type2op();
		}else if(TYPE_DAIJIAFUWU.equals(type)){
			type2op();
		}else if(TYPE_JIAZHAONIANSHEN.equals(type)){
			type2op();
		}else if(TYPE_NIANJIANDAIBAN.equals(type)){
			type2op();
		}else{
			CommonTools.alertError(context, "解析失败!");
			finish();
			return;
		}
		
		sv.smoothScrollBy(0, 0);
	}
	
	/**
	 * Shows baseinfo and lv and hides lv2. A Gson TypeToken is used so the element type
	 * WeiZhangInfo survives generic erasure when the wzlists JSON is parsed.
	 */
	private void type1op(){
		baseinfo.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		lv2.setVisibility(View.GONE);
		
		String listdata=map.get("wzlists");
		Type type=new TypeToken<List<WeiZhangInfo>>(){}.getType();
		List<WeiZhangInfo> wzinfos=JsonUtil.<WeiZhangInfo>getListFromJson(listdata,type);
		
		DingDan_WeiZhang_Adapter adapter=new DingDan_WeiZhang_Adapter(context, wzinfos);
		lv.setAdapter(adapter);
	}
	/**
	 * Hides baseinfo and lv and shows lv2, filled with JSONObject items parsed from the "lists"
	 * entry.
	 */
	private void type2op(){
		baseinfo.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		lv2.setVisibility(View.VISIBLE);
		
		String listdata=map.get("lists");
		List<JSONObject> list=JsonUtil.parseJsonArray(listdata);
		DingDan_Simp_Adapter adapter=new DingDan_Simp_Adapter(context, list);
		lv2.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_back:
			back();
			break;
		case R.id.form_submit:
			submit();
			break;
		case R.id.form_kefu:
			context.call();
			break;
		default:
			break;
		}
	}
	private void submit(){
		// Without the login flag, UserActivity is opened with action "action_zhifu" instead of
		// showing the payment dialog.
		if(!sp.getBoolean("sp_islogin", false)){
			//未登陆，先进行登陆
			Intent intent=new Intent(context,UserActivity.class);
			intent.setAction("action_zhifu");
			next(intent);
		}else{
			// Inflates pop_zhifufangshi and wires its four buttons. The xinyongka button only
			// shows a notice and leaves the dialog open.
			LayoutInflater inflater=context.getLayoutInflater();
			View view=inflater.inflate(R.layout.pop_zhifufangshi, null);
			Button xinyongka=(Button) view.findViewById(R.id.zhifu_xinyongka);
			Button shangmen=(Button) view.findViewById(R.id.zhifu_shangmen);
			Button yue=(Button) view.findViewById(R.id.zhifu_yue);
			Button cancle=(Button) view.findViewById(R.id.zhifu_cancle);
			
			// Passing true lets the back key cancel the dialog as well as the cancle button.
			final Dialog dia=createDialogView(view, true);
			cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
							dia.dismiss();
				}
			});
			xinyongka.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonTools.alert(context, "暂缓开通，敬请谅解!");
				}
			});
			shangmen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dia.dismiss();
					
					Intent in_shangmen=new Intent(context,ShangMenActivity.class);
					in_shangmen.putExtra("payno", payno);
					in_shangmen.putExtra("from_dingdan", true);
					// Both payment screens use this same request code, so onActivityResult treats
					// RESULT_OK from either one as a completed payment.
					startActivityForResult(in_shangmen, 20121222);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					
				}
			});
			yue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dia.dismiss();
					
					Intent in_yue=new Intent(context,YuEActivity.class);
					in_yue.putExtra("payno", payno);
					in_yue.putExtra("from_dingdan", true);
					startActivityForResult(in_yue, 20121222);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
		}
	}
	/**
	 * Builds an AlertDialog with no title or buttons and shows it, then replaces its window
	 * content with view on a transparent, centered background. The content is set after show()
	 * because showing installs the AlertDialog's own layout, which would otherwise override it.
	 * Returns null if any step throws.
	 */
	private Dialog createDialogView(View view, boolean cancleable){
		Dialog dialogView=null;
        try {
            // 创建窗口
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setCancelable(cancleable);
            dialogView = builder.create();
            dialogView.show();
            Window window=dialogView.getWindow();
            window.setBackgroundDrawableResource(R.drawable.transparent);
            window.setGravity(Gravity.CENTER);
            window.setCallback(null);
            window.setContentView(view);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dialogView;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from a payment screen closes this screen with no transition; any other result
		// goes to the base class.
		if(requestCode==20121222&&resultCode==RESULT_OK){
			CommonTools.alert(context, "支付完成!");
			finish();
			overridePendingTransition(0,0);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r=true;
		// Back is consumed and routed to back(), the same as the form_back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
	}
}
