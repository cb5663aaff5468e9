/*
 * Shows a fixed list of questions and answers in a ListView. onCreate registers this activity as
 * click listener for the back and phone buttons, attaches the adapter to the shared data list,
 * then fills that list from getData and notifies the adapter. The hardware back key and the back
 * button both go through the inherited back().
 */
package com.veltanor.autobang.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.ChangJianWenTiAdapter;
import com.veltanor.autobang.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题-页面
 */

public class ChangJianWenTiActivity extends BaseActivity implements View.OnClickListener{

	private ChangJianWenTiActivity context;
	//View
	private Button view_back,view_kefu;

	private ListView lv;
	private ChangJianWenTiAdapter adapter;
	/**
	 * Shared with the adapter by reference, so it is filled in place rather than replaced; each
	 * map holds a question under "qq" and its answer under "aa".
	 */
	private List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.form_changjianwenti);
		// findView
		view_back=(Button)findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu=(Button)findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
		
		lv = (ListView)findViewById(R.id.changjianwenti_listview);
		// The adapter is given the still empty list; rows appear only after the addAll and
		// notifyDataSetChanged below.
		adapter = new ChangJianWenTiAdapter(context, data);
		lv.setAdapter(adapter);
		data.addAll(getData());
		adapter.notifyDataSetChanged();
				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key after calling back(), so the default back handling of the
		// superclass is skipped.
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
			context.call();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a fresh list on each call with seven entries in display order; onCreate appends it to
	 * the shared list, so a second append would show each question twice.
	 */
	public List<Map<String, String>> getData(){
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		
		//第一条
		Map<String, String> m1 = new HashMap<String, String>();
		m1.put("qq", "为什么可以信任司机邦？");
		m1.put("aa", "司机邦目前已经成为1亿2千万司机的首选汽车服务平台，为广大司机朋友们提供实用便捷的交通违章查询、违章代缴以及与汽车相关的所有服务。"
				+" 司机邦已是百度金牌开发者，Q+特邀合作伙伴，QQ空间特邀合作伙伴，国家发改委扶持项目。");
		data.add(m1);
		
		//第二条
		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("qq","司机邦可以为您做什么？");
		m2.put("aa","司机邦本着贴心服务，只为细节的服务理念，专注于汽车服务行业。 " 
				+"违章查询、违章代缴、年检代办、车辆过户/外迁、驾照年审、新车上牌、保养代驾。");
		data.add(m2);
		
		//第三条
		Map<String, String> m3 = new HashMap<String, String>();
		m3.put("qq","违章代办需要多久完成？");
		m3.put("aa","司机邦违章代缴的一般是收到代办费用的1-5个工作日完成。");
		data.add(m3);
		
		//第四条
		Map<String, String> m4 = new HashMap<String, String>();
		m4.put("qq","在手机上代办后如何付款？");
		m4.put("aa","手机目前只支持信用卡支付方式。在提交订单时您需要提供一张有效的银行信用卡，并提供必要的个人银行信息。"
				+ "违章代办服务是代办之前支付服务费用，其他代办项目服务结束后将自动从信用卡中扣除本次服务费用。");
		data.add(m4);
		
		//第五条
		Map<String, String> m5 = new HashMap<String, String>();
		m5.put("qq","提交订单时为什么提示我要验证信用卡？");
		m5.put("aa","为了保证订单有效性，我们需要您提供一张银行信用卡。订单生效前，我们需要验证该信用卡的额度和是否允许扣费。");
		data.add(m5);
		
		//第六条
		Map<String, String> m6 = new HashMap<String, String>();
		m6.put("qq","使用信用卡支付安全吗？");
		m6.put("aa","我们严格按照第三方支付行业数据安全标准存储、处理、传输客户的信用卡信息。您所填写的信用卡信息及相关个人资料"+
					"在传输过程中采用SSL加密处理，并由系统加密存储，非常安全。那你可以随时登录司机邦网站查询您的信用卡对账单；如发现扣款情况与实际不符，请尽快联系客服人员，我们会尽快核实、处理。");
		data.add(m6);
		
		//第七条
		Map<String, String> m7 = new HashMap<String, String>();
		m7.put("qq","预订完成后，我该做什么？");
		m7.put("aa","您仅需要在完成提交订单后，等待接听客服人员的确认信息电话就可以了。");
		data.add(m7);
		
		return data;
	}
	
	
}
