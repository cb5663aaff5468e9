/*
 * Shows the reviews for one quote, keeps the shop rating display-only, and lets the user post a
 * new rated review. Both network calls run as AsyncTasks: the list task fills the shared data list
 * behind the adapter, and the submit task triggers a list reload when it succeeds. Each list
 * request carries a millisecond timestamp that is also written to currTime, and a result is
 * applied only if its timestamp still matches, so an older response cannot overwrite a newer one.
 * The footer progress view is shown before each list request and hidden when it finishes.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.PingLunAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.BaojiaInfo;
import com.veltanor.autobang.entity.PingLunInfo;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.util.HttpRequestClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论界面
 *
 */
public class PingLunActivity extends BaseActivity {

	private Button view_back, view_refresh, view_submit;
	private RatingBar view_rb;// 商户评级
	private TextView view_count;
	
	private BaojiaInfo baojia;// 报价信息
	
	private EditText view_content;
	private RatingBar view_pingfen;// 评分

	private ListView lv;
	private View lv_foot_view;// 查询显示
	private PingLunAdapter adapter;
	/**
	 * The adapter is built on this same list, so it is changed in place with clear and addAll and
	 * followed by notifyDataSetChanged, never replaced.
	 */
	private List<PingLunInfo> data = new ArrayList<PingLunInfo>();
	
	private PingLunActivity context;
	private Dialog waitDialog;
	private ClickListener clickListener = new ClickListener();
	
	/**
	 * Always set just before a list task starts; a finished task compares its own stamp against
	 * this value.
	 */
	private String currTime;//当前查询时间     

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		context = this;
		setContentView(R.layout.pinglun);
		// The quote must be present: its bid keys every request and its rank feeds the rating bar,
		// so a null extra would fail on first use.
		baojia = (BaojiaInfo) getIntent().getSerializableExtra("baojia");
		
		// 返回按钮处理
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);

		// 刷新按钮
		view_refresh = (Button) findViewById(R.id.form_refresh);
		view_refresh.setOnClickListener(clickListener);
		
		// 商户评分等级处理
		view_rb = (RatingBar) findViewById(R.id.shop_level);
		try {
			// A non-numeric rank is only logged and the bar keeps its default.
			view_rb.setProgress(Integer.parseInt(baojia.rank));
		} catch (NumberFormatException e) {
		 
			e.printStackTrace();
		}
		view_rb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the user from changing the shop rating, so the bar
				// is display-only.
				return true;
			}
		});
		
		//评论数量
		view_count = (TextView) findViewById(R.id.pinglun_count);		
		// 评论列表
		lv = (ListView) findViewById(R.id.pinglun_listview1);
		// Progress footer made visible before each list request and hidden in the list task's
		// onPostExecute.
		lv_foot_view = getLayoutInflater().inflate(R.layout.listview_footview_progressbar, null);
		lv_foot_view.setVisibility(View.GONE);
		lv.addFooterView(lv_foot_view);
		lv.setFooterDividersEnabled(false);
		adapter = new PingLunAdapter(context, data);
		lv.setAdapter(adapter);

		 
		
		// 评论相关
		view_pingfen = (RatingBar) findViewById(R.id.pinglun_level);
		view_content = (EditText) findViewById(R.id.pinglun_content);
		view_submit = (Button) findViewById(R.id.pinglun_submit);
		view_submit.setOnClickListener(clickListener);
		
		
		// The same string goes into currTime and into the request, which makes this the newest
		// expected response.
		String tempTime = new String(System.currentTimeMillis()+"");
		currTime =new String(tempTime);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", baojia.bid);
		map.put("time", tempTime);
		lv_foot_view.setVisibility(View.VISIBLE);
		new TaskGetPingLunList().execute(map);
	}

	/** 按返回键退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with no exit animation and still passes the key on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
 
	// 控件点击事件
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {			
			switch (v.getId()) {
			case R.id.form_back:// 返回上一级活动
				back();
				break;
			case R.id.form_refresh:// 刷新
				// The list is emptied first, so old entries disappear even if the reload returns
				// no data or fails.
				data.clear();
				adapter.notifyDataSetChanged();
				String tempTime = new String(System.currentTimeMillis()+"");
				currTime =new String(tempTime);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", baojia.bid);
				map.put("time", tempTime);
				lv_foot_view.setVisibility(View.VISIBLE);
				new TaskGetPingLunList().execute(map);
				break;
			case R.id.pinglun_submit:// 提交评论内容
				String value = view_content.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					CommonTools.alert(context, "评论内容 不能为空!");
					view_content.requestFocus();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("bid", baojia.bid);
				// The rating is truncated to an integer; for example, 3.5 stars is sent as "3".
				params.put("rank", (int) view_pingfen.getRating()+"");
				params.put("content", value);
				params.put("target", "1");
				// Dismissed and cleared in SendPingLunTask.onPostExecute whatever the outcome.
				waitDialog = showDialogView(getLayoutInflater().inflate(R.layout.popwin_waiting,null), true);
				new SendPingLunTask().execute(params);

				break;
			}
		}
	}

	/**
	 * 提交评论内容 到服务端
	 */
	private class SendPingLunTask extends AsyncTask<Map, Integer, ResponseInfo> {

 
		@Override
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			// The stream is closed by try-with-resources; a null stream is handled below as state
			// 4.
			try (InputStream is = HttpRequestClient.sendPingLun(context,
					params[0])) {
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					// Lines are joined without separators, which suffices for a single JSON
					// object.
					while (true) {
						String info = br.readLine();
						if (info == null) {
							break;
						}
						sb.append(info);
					}
					CommonTools.debugPrint(sb.toString());
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) { 
						// A server status of "1" gives state 2, "0" gives state 1, and any other
						// value gives state 3; a missing "status" key throws inside the try and
						// also ends as state 3.
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
						} else if (map.get("status").toString().equals("0")) {
							rm.state = 1;
						} else {
							rm.state = 3;
						}
					} else {
						rm.state = 3;
					}
				} else {
					rm.state = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state = 3;
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Only state 1, which comes from a server status of "0", shows success, clears the
			// input and reloads the list with a fresh stamp; states 2, 3 and 4 all show the
			// failure message.
			if (result.state == 1) {
				CommonTools.alert(context, " 评论成功! ");
				view_content.setText("");
				String tempTime = new String(System.currentTimeMillis()+"");
				currTime =new String(tempTime);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", baojia.bid);
				map.put("time", tempTime);
				lv_foot_view.setVisibility(View.VISIBLE);
				new TaskGetPingLunList().execute(map);
			} else {
				CommonTools.alert(context, "评论失败!");
			}
		}
	}

	/**
	 * 查询评论列表
	 *
	 */
	private class TaskGetPingLunList extends AsyncTask<Map, Integer, ResponseInfo> {

		/**
		 * Stays empty if the request throws before the stamp is read, so such a result can never
		 * match currTime.
		 */
		private String requestTime ="";
		@Override
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm = new ResponseInfo();
			// 1 成功，2 没有数据，3 失败，4 超时
			rm.state = 1;
			try (InputStream is = HttpRequestClient.getPinglunList(context,params[0])) {
				Map map = params[0];
				requestTime = (String) map.get("time");
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					while (true) {
						String info = br.readLine();
						if (info == null) {
							break;
						}
						sb.append(info);
					}
					// Unescapes JSON-escaped slashes; for example, "a\/b" becomes "a/b".
					String result = sb.toString().replace("\\/", "/");
					CommonTools.debugPrint(result);
					 Map<String,String> resultMap = JsonUtil.parseJsonObject(result);
					 String pingjunfen = resultMap.get("pingjunfen");
					 // The average score must be an integer string; a value such as "4.5" throws,
					 // and the whole load ends as state 3.
					 rm.type = Integer.parseInt(pingjunfen);
					List<JSONObject> dat = JsonUtil.parseJsonArray(resultMap.get("lists"));
					// An empty "lists" array gives state 2, and rm.obj is then left unset.
					if (dat.isEmpty()) {
						rm.state = 2; 
					} else {
						List<PingLunInfo> temp = new ArrayList<PingLunInfo>();
 						for (JSONObject job : dat) {
						PingLunInfo  pl = new PingLunInfo ();
 						// Each field is read with getString, so one item missing a key makes the
 						// whole list fail as state 3.
 						pl.id = job.getString("rid");  //评论ID
						pl.rank = Integer.parseInt(job.getString("rank"));  //星级
						pl.content = job.getString("text"); //内容
						pl.time = job.getString("time");  
						pl.timestamp = job.getString("timestamp");  //发布时间
						pl.target = job.getString("target"); 
 						temp.add(pl);
 						}
						rm.obj = temp;
					}
				} else {
					rm.state = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state = 3;
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			lv_foot_view.setVisibility(View.GONE);
			if (result.state == 1) {
				// Drops stale results; for example, if a refresh at time t1 is followed by a
				// reload at t2, currTime is t2 and the t1 response is ignored.
				if (requestTime.equals(currTime)){
					try {
						
						// Shows the average score parsed in the background task on the
						// display-only rating bar.
						view_rb.setRating(result.type);
						List<PingLunInfo> temp = ((List<PingLunInfo>) result.obj);
						view_count.setText(temp.size()+" 条评论");
						data.clear();
						data.addAll(temp);
						adapter.notifyDataSetChanged();
						if (data.size() > 0) {
							// Scrolls back to the newest page of results from the top.
							lv.setSelection(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if (result.state == 2) {
				// The list and the count text are left as they are; after a refresh the list is
				// already empty.
				CommonTools.alert(context, "暂无评论信息。");
			} else if (result.state == 4) {
				CommonTools.alert(context, "连接超时，请检查网络。");
			} else {
				CommonTools.alert(context, "评论信息查询失败");
			}
		}
	}

}
