/*
 * Shows the list of orders passed in the "data" intent extra. Tapping a row fetches that order's
 * details in a background task, then opens DingDanSimpleInfoActivity with them. The tapped item is
 * kept in the dingdan field so the result handler can update its status, and the adapter is told
 * to redraw. The task field tells the back key whether to cancel a running fetch or to leave the
 * screen.
 */
package com.veltanor.autobang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.DingDanAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.DingDanInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DingDanListActivity extends BaseActivity implements OnClickListener{
	private DingDanListActivity context;
	private List<DingDanInfo> dds;
	private Button view_back,view_kefu;
	private ListView lv;
	private DingDanAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.form_dingdanlist);
		// The same list reference goes to the adapter in initUI and is indexed again by the row
		// click handler.
		dds=(List<DingDanInfo>) getIntent().getSerializableExtra("data");
		initUI();
	}
	private void initUI(){
		view_back=(Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu=(Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
		
		lv=(ListView) findViewById(R.id.dingdan_listview);
		adapter=new DingDanAdapter(context, dds);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into dds, the list given to the adapter.
				dingdan=dds.get(position);
				Map<String, String> map=RequestUtil.getParams();
				map.put("payno", dingdan.getNo());
				showWaitDialog("正在获取订单详情...", false);
				task=new LoadDingDanXiangQingTask();
				task.execute(map);
			}
		});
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// While a fetch runs, back cancels it instead of leaving. AsyncTask then skips
			// onPostExecute, so task is not reset to null. isCancelled() is now true, so the next
			// back press reaches back().
			if(task!=null&&!task.isCancelled()){
				task.cancel(true);
				closeWaitDialog();
			}else{
				back();
			}
		}else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
	}
	/**
	 * Set when a detail fetch starts and cleared in onPostExecute. dingdan holds the row whose
	 * details are being fetched.
	 */
	LoadDingDanXiangQingTask task;
	DingDanInfo dingdan;
	private class LoadDingDanXiangQingTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>{

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			ResponseInfo rs=RequestUtil.listDingDanInfo_xiangqing(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();
			task=null;
			// Only state 1 counts as success. obj is then read as the order detail map: its
			// ddstatus overwrites the row's status, and the map is forwarded as the "data" extra.
			if(result.state==1){
				Map<String, String> map=(Map<String, String>) result.obj;
				dingdan.setStatus(map.get("ddstatus"));
				adapter.notifyDataSetChanged();
				
				Intent intent=new Intent(context,DingDanSimpleInfoActivity.class);
				intent.putExtra("data", (Serializable)map);
				next(intent);
			}else{
				CommonTools.alertError(context, "无法获取订单!");
			}
		}
		
	}
	
	
}
