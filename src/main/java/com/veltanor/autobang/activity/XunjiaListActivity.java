/*
 * Shows the user's inquiry list, reloads it from the server each time the screen resumes, and lets
 * the user open a row, start a new inquiry, switch edit mode and delete an entry after confirming.
 * TaskGetXunJiaList reads the response into XunJiaInfo objects and returns them with a state code.
 * Its onPostExecute then refills the shared data list and refreshes the adapter. Deletion runs
 * from delItem through a confirmation popup to DelXunJiaTask, which carries the row position in
 * its parameter map so that row can be removed once the server answers with status 0.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.XunJiaListAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.XunJiaInfo;
import com.veltanor.autobang.util.HttpRequestClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class XunjiaListActivity extends BaseActivity {
	
	private XunjiaListActivity context;
	private ClickListener clickListener=new ClickListener();
	private Button view_back;
	private Button view_edit; //编辑按钮
	private LayoutInflater inflater;
	private Dialog dialog;
	private Dialog waitDialog;
	
	private ListView lv;
	private XunJiaListAdapter adapter;
	private TextView view_addXunjia;//发布询价
	private View lv_foot_view;
	/**
	 * Static, so it outlives this activity and is shared by every instance. It is only changed in
	 * place (clear, addAll, remove) and never reassigned, and the adapter is told to refresh after
	 * each change.
	 */
	private static List<XunJiaInfo> data=new ArrayList<XunJiaInfo>();	//询价
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.inflater=getLayoutInflater();
		setContentView(R.layout.xunjia_list);
		
		this.initUI();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	    // The footer progress row shows while a load is running; onPostExecute hides it again
	    // whatever the result state.
	    lv_foot_view.setVisibility(View.VISIBLE);
		// Runs on every resume, so coming back from XunJiaActivity or BaojiaListActivity fetches
		// the list again. The null parameters are never read by doInBackground.
		new TaskGetXunJiaList().execute((Map[]) null);
	}


	private void initUI() {
		view_back=(Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(clickListener);
		
		lv = (ListView) findViewById(R.id.xunjia_listview1);
		// Inflated without a parent and hidden until onResume starts a load. It is added before
		// setAdapter because older Android versions require footers to be added before the adapter
		// is set.
		this.lv_foot_view=inflater.inflate(R.layout.listview_footview_progressbar, null);
		this.lv_foot_view.setVisibility(View.GONE);
		lv.addFooterView(lv_foot_view);
		lv.setFooterDividersEnabled(false);

		this.adapter = new XunJiaListAdapter(this.context, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer is the only extra view and comes after the rows, so a row position
				// indexes data directly and the footer's position is data.size().
				if(position>=data.size()){
					return;
				}
				XunJiaInfo xjinfo=data.get(position);
			    Intent baojia= new Intent(context,BaojiaListActivity.class);
			    baojia.putExtra("xjinfo", xjinfo);
				next(baojia);
			}
		});
		
		
		this.view_addXunjia=(TextView) findViewById(R.id.xunjia_add);
		view_addXunjia.setOnClickListener(clickListener);
		this.view_edit=(Button) findViewById(R.id.form_edit);
		this.view_edit.setOnClickListener(clickListener);
	}
	
	
	/**
	 * With no rows, the user gets an alert and the mode stays unchanged.
	 */
	private void edit() {
		if(data.isEmpty()){
			CommonTools.alert(context, "暂无可编辑数据");
			return;
		}
		// currState only flips between the default and the edit mode, and the button background
		// follows the mode after each tap.
		if(this.adapter.currState==XunJiaListAdapter.currState_default){
			this.adapter.currState=XunJiaListAdapter.currState_edit;
			view_edit.setBackgroundResource(R.drawable.bg_delete);
		}else if(this.adapter.currState==XunJiaListAdapter.currState_edit){
			this.adapter.currState=XunJiaListAdapter.currState_default;
			view_edit.setBackgroundResource(R.drawable.bg_edit);
		}
		this.adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * position is an index into data. It is read only when Delete is tapped, then sent to
	 * DelXunJiaTask as the string "index" so the same row can be removed after the server replies.
	 */
	public void delItem(final int position) {
		View parent = context.getLayoutInflater().inflate(R.layout.pop_send_comfim,null);
        final PopupWindow popwin=createPopupWindow4panel(parent,true);
		
		TextView content=(TextView) parent.findViewById(R.id.msg_content);
		Button submit=(Button) parent.findViewById(R.id.form_submit);
		Button cancle=(Button) parent.findViewById(R.id.form_cancle);
		
		String msg="确认 删除该询价信息?";
		content.setText(msg);
		submit.setText("删除");
		cancle.setText("取消");
		
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
				
				String eid=data.get(position).id;
				Map parms=new HashMap();
				parms.put("eid", eid);
				parms.put("index", position+""); //用于返回
			
				// Stored in a field so DelXunJiaTask.onPostExecute can dismiss it and clear the
				// field when the request ends.
				waitDialog=showDialogView(inflater.inflate(R.layout.popwin_waiting, null), true);
				new DelXunJiaTask().execute(parms);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popwin.dismiss();
			}
		});
		
		popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// back() runs first, and the key event is then still passed on to the superclass.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	
	/**点击事件监听器**/
	private class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.form_back:
					back();
				break;
				
				case R.id.form_edit:
					edit();
				break;
				
				case R.id.xunjia_add:
				   Intent xunjia= new Intent(context,XunJiaActivity.class);
				   next(xunjia);
				break;
			}
		}
	}
	
	
	
	/**
	 * @title 查询询价单列表
	 **/
	private class TaskGetXunJiaList extends AsyncTask<Map, Integer, ResponseInfo>{
		@Override
		protected ResponseInfo doInBackground(Map... parms) {
			ResponseInfo rm=new ResponseInfo();
			// Result codes: 1 means rows are in obj, 2 means the server returned an empty array, 3
			// means an exception was thrown, and 4 means no stream came back. onPostExecute
			// chooses its message from this code.
			rm.state=1;
			try(InputStream is=HttpRequestClient.getXunJiaList(context)){
				if(is!=null){
					BufferedReader br=new BufferedReader(new InputStreamReader(is));
			        StringBuffer sb = new StringBuffer();
			        String info = "";
			        while ((info = br.readLine()) != null) {
			           sb.append(info);
			        }
			        String result = sb.toString().replace("\\/", "/");
					CommonTools.debugPrint(result);
					
					List<JSONObject> list = JsonUtil.parseJsonArray(result);
					// On state 2, onPostExecute empties data, so rows from an earlier load go.
					if(list.isEmpty()){
						rm.state=2;
					}else{
						List<XunJiaInfo> temp = new ArrayList<XunJiaInfo>();
						for (JSONObject job : list) {
							XunJiaInfo xjinfo =new XunJiaInfo();	
							// getString throws if a key is missing, and the outer catch turns that
							// into state 3. One bad row therefore discards the whole list, while
							// the rows already shown stay as they were.
							xjinfo.id = job.getString("eid");
							xjinfo.call = job.getString("call");
							xjinfo.tel = job.getString("tel");
							xjinfo.carid = job.getString("carid");
							xjinfo.carname = job.getString("carname");
							xjinfo.city = job.getString("city");
							xjinfo.createtime = job.getString("createtime");
							xjinfo.createtimestr = job.getString("createtimestr");
							xjinfo.desc = job.getString("faultname");
							xjinfo.lowerPrice = job.getString("lowerPrice");
							xjinfo.replay = job.getString("replay");
							
							List<String> ms=new ArrayList<String>();
							// A malformed mpics value is caught here, so only this row's
							// large-image list stays empty and the row is still added.
							try{
								Map map=JsonUtil.parseJsonObject(job.getString("mpics"));
								Iterator<Entry<String, String>> it=map.entrySet().iterator();
								while(it.hasNext()){
									Entry<String, String> entry=it.next();
									ms.add(entry.getValue());
								}
							}catch (Exception e) {
								e.printStackTrace();
								CommonTools.debugPrint("询价信息 大图地址解析失败，格式错误!");
							}
							xjinfo.mpics=ms; //大图路径集合
							
							List<String> ss=new ArrayList<String>();
							// Same handling as mpics: a bad spics value leaves an empty
							// small-image list and does not drop the row.
							try{
								Map map=JsonUtil.parseJsonObject(job.getString("spics"));
								Iterator<Entry<String, String>> it=map.entrySet().iterator();
								while(it.hasNext()){
									Entry<String, String> entry=it.next();
									ss.add(entry.getValue());
								}
							}catch (Exception e) {
								e.printStackTrace();
								CommonTools.debugPrint("询价信息 小图地址解析失败，格式错误!");
							}
							xjinfo.spics=ss; //小图路径集合
							temp.add(xjinfo);
						}
						rm.obj=temp;
					}
				}else{
					// Returning inside the try still closes the stream through try-with-resources.
					rm.state=4;return rm;
				}
				
			}catch(Exception e){
				e.printStackTrace();
				rm.state=3;return rm;
			}
			return rm;
		}
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			lv_foot_view.setVisibility(View.GONE);
			if(result.state==1){  //查询成功
				try{
					List<XunJiaInfo> temp=(List<XunJiaInfo>) result.obj;
					// The list is cleared and refilled rather than replaced, so the adapter keeps
					// working with the same list object.
					data.clear();
					data.addAll(temp);
					adapter.notifyDataSetChanged();	
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(result.state==2){
				data.clear();
				adapter.notifyDataSetChanged();
				CommonTools.alert(context, "暂未发布询价需求信息。");
			}else if(result.state==4){
				CommonTools.alert(context, "连接超时，请检查网络。");
			}else{
				CommonTools.alert(context, "需求列表查询失败");
			}
		}
		
	} 
	
	

	/**
	 * @title 删除询价单信息
	 **/
	private class DelXunJiaTask extends AsyncTask<Map, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(Map... parms) {
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			// parms[0] is the map built in delItem, holding "eid" for the server and "index" for
			// the local removal.
			try (InputStream is=HttpRequestClient.delXunJia(context, parms[0])) { //调用接口
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = "";
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					CommonTools.debugPrint(sb.toString());
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if (map != null) {
						// Status "1" maps to state 2, which onPostExecute treats as a failure, and
						// status "0" is the only success. If "status" is missing, toString throws
						// and the catch sets state 3.
						if (map.get("status").toString().equals("1")) {
							rm.state = 2;
						} else if (map.get("status").toString().equals("0")) {
							rm.state = 1;
							// The index string travels back in obj because onPostExecute has no
							// other access to the parameters.
							rm.obj=parms[0].get("index");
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
			if(waitDialog!=null && waitDialog.isShowing()){
				waitDialog.dismiss();
				waitDialog=null;
			}
			
			if (result.state == 1) {
				CommonTools.alert(context, " 询价信息 删除成功! ");
				String index=result.obj.toString();
				// The index is parsed back to an int so remove(int) drops by position, not by
				// value. For example, deleting row 2 of 5 removes data.get(2), and rows 3 and 4
				// move up to 2 and 3.
				data.remove(Integer.parseInt(index));
				adapter.notifyDataSetChanged();
			} else {
				CommonTools.alert(context, "询价信息 删除失败,请稍后重试！");
			}
		}
	}
	
	
	
	
}
