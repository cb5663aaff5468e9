/*
 * Shows the quotes for one inquiry, which arrives in the launching intent under "xjinfo". On
 * creation and on each refresh, the activity clears the shared data list and stamps currTime. It
 * then shows a waiting dialog, disables the refresh button and starts TaskGetBaoJiaList with the
 * inquiry id and that timestamp. The task reads and parses the HTTP response off the UI thread and
 * returns a ResponseInfo whose state means 1 loaded, 2 empty, 3 error and 4 no stream.
 * onPostExecute appends rows only when the echoed timestamp still equals currTime. Tapping a row
 * opens ShopActivity with that quote.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.BaojiaListAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.BaojiaInfo;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.XunJiaInfo;
import com.veltanor.autobang.util.HttpRequestClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaojiaListActivity extends BaseActivity {

	private BaojiaListActivity context;
	private long currTime;
	private Button view_back, view_refresh; // 返回 刷新
	private ListView lv; // 列表
	private BaojiaListAdapter adapter; // 列表适配器
	private List<BaojiaInfo> data = new ArrayList<BaojiaInfo>(); // 数据列表
	private ClickListener clickListener = new ClickListener();
	private TextView title; // 标题文本
	private XunJiaInfo xjinfo; // 询价条目
	private Dialog waitDialog; // 正在获取信息
	private AsyncTask gettask; // 获取报价列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.baojia_list);
		// The intent must carry a XunJiaInfo under this key, because initUI reads its desc and the
		// task is started with its id.
		xjinfo = (XunJiaInfo) getIntent().getSerializableExtra("xjinfo");
		initUI();
		data.clear();
		// The timestamp travels to the task as a string and comes back as requestTime, so a
		// response can be matched to the request that produced it.
		currTime = System.currentTimeMillis();
		waitDialog = showDialogView(getLayoutInflater().inflate(R.layout.popwin_waiting, null), true);
		// Refresh stays disabled until onPostExecute re-enables it, so the button cannot start a
		// second request while one is running.
		view_refresh.setClickable(false);
		gettask = new TaskGetBaoJiaList().execute(xjinfo.id, currTime + "");
	}

	private void initUI() {
		lv = (ListView) findViewById(R.id.baojia_listview1);
		View headView = context.getLayoutInflater().inflate(R.layout.baojia_listview_headview, null);
		// The header takes adapter position 0, which shifts every data row down by one.
		lv.addHeaderView(headView);
		lv.setHeaderDividersEnabled(false);
		adapter = new BaojiaListAdapter(context, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置0为列表头
				if (position < 1) {
					return;
				}
				// Because of the header, position 3 maps to data index 2.
				BaojiaInfo bj = data.get(position - 1);
				Intent intent = new Intent(context, ShopActivity.class);
				intent.putExtra("baojia", bj);
				next(intent);
			}
		});
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);
		view_refresh = (Button) findViewById(R.id.form_refresh);
		view_refresh.setOnClickListener(clickListener);
		title = (TextView) findViewById(R.id.baojia_title);
		title.setText(xjinfo.desc);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// gettask is always set in onCreate, so it is non-null here, and a cancelled AsyncTask
			// skips onPostExecute.
			gettask.cancel(true);
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.form_back:
				back();
				break;
			case R.id.form_refresh:
				// The list is emptied and redrawn before the new request, so old quotes are not
				// shown while loading.
				data.clear();
				adapter.notifyDataSetChanged();
				currTime = System.currentTimeMillis();
				waitDialog = showDialogView(getLayoutInflater().inflate(R.layout.popwin_waiting, null), true);
				view_refresh.setClickable(false);
				gettask = new TaskGetBaoJiaList().execute(xjinfo.id, currTime + "");
				break;
			}
		}
	}

	private class TaskGetBaoJiaList extends AsyncTask<String, Integer, ResponseInfo> {
		/**
		 * This is replaced with params[1] as soon as doInBackground runs.
		 */
		private String requestTime = "0";

		@Override
		protected ResponseInfo doInBackground(String... params) {
			requestTime = params[1];
			ResponseInfo rm = new ResponseInfo();
			// State 1 is the default and is kept only if no branch below changes it.
			rm.state = 1;
			// Try-with-resources closes the stream, and a null stream is reported as state 4.
			try (InputStream is = HttpRequestClient.getBaojiaList(context, params[0])) {
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					while (true) {
						String info = br.readLine();
						if (info == null)
							break;
						sb.append(info);
					}
					String result = sb.toString().trim();
					CommonTools.debugPrint(result);
					List<JSONObject> list = JsonUtil.parseJsonArray(result);
					// An empty JSON array becomes state 2, and obj is left unset.
					if (list.isEmpty()) {
						rm.state = 2;
					} else {
						List<BaojiaInfo> temp = new ArrayList<BaojiaInfo>();
						for (JSONObject job : list) {
							BaojiaInfo baojia = new BaojiaInfo();
							// getString throws JSONException when a key is missing, so a single
							// incomplete entry turns the whole result into state 3.
							baojia.id = job.getString("oid");
							baojia.bid = job.getString("bid");
							baojia.cname = job.getString("cname");
							baojia.ctel = job.getString("ctel");
							baojia.mapIndex = job.getString("mapIndex");
							baojia.mntPubCount = job.getString("mntPubCount");
							baojia.mntuserCount = job.getString("mntuserCount");
							baojia.odesc = job.getString("odesc");
							baojia.pmobile = job.getString("pmobile");
							baojia.pname = job.getString("pname");
							baojia.price = job.getString("price");
							baojia.pubcount = job.getString("pubcount");
							baojia.rank = job.getString("rank");
							baojia.time = job.getString("time");
							baojia.userCount = job.getString("userCount");
							temp.add(baojia);
						}
						rm.obj = temp;
					}
				} else {
					rm.state = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during the request, reading or parsing ends as state 3, which
				// onPostExecute reports as a generic failure.
				rm.state = 3;
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			view_refresh.setClickable(true);
			// The dialog is cleared after dismissal, so a later refresh creates a fresh one.
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			if (result.state == 1) {
				// For example, if a request stamped 1000 returns after currTime became 2000, its
				// rows are discarded.
				if (currTime == Long.parseLong(requestTime)) {
					try {
						@SuppressWarnings("unchecked")
						List<BaojiaInfo> temp = (List<BaojiaInfo>) result.obj;
						data.addAll(temp);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (result.state == 2) {
				// State 2 means the server returned no quotes, state 4 means there was no response
				// stream, and every other non-success state falls to the last message.
				CommonTools.alert(context, "暂无相关报价信息 ");
			} else if (result.state == 4) {
				CommonTools.alert(context, "连接故障，请检查网络!");
			} else {
				CommonTools.alert(context, "报价信息 获取失败");
			}
		}
	}
}
