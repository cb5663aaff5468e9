/*
 * Shows a paged list of notification messages for the phone stored in the "user" preferences.
 * LoadTongZhiTask fetches one page at a time, appends it to data and derives maxPage from the
 * total the server reports. Scrolling to the bottom requests the next page while no load is
 * running and more pages remain. A tap fetches the full message through LoadSimpTask and shows it
 * in a dialog, and a long press confirms and deletes it through DelSimpTask. The xiaoxi field
 * carries the touched item from the list listeners to these tasks' results.
 */
package com.veltanor.autobang.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.adapter.TongZhiAdapter;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.entity.TongZhiXiaoXiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TongZhiZhongXinActivity extends BaseActivity implements OnClickListener
{
	private TongZhiZhongXinActivity context;
	private Button view_back, view_kefu;
	/**
	 * Read once in onCreate; if it is empty, no page is ever requested.
	 */
	private String phone;

	private ListView lv;
	private View lv_footview;
	/**
	 * The list the adapter wraps; the tasks change it in place and then call notifyDataSetChanged.
	 */
	private List<TongZhiXiaoXiInfo> data = new ArrayList<TongZhiXiaoXiInfo>();
	/**
	 * pageNO is the 1-based last page requested, stepped back when a later page fails. maxPage is
	 * derived from the total count the server returns.
	 */
	private int pageNO = 1, maxPage = 1, count = 10, pageSize = 10;
	private TongZhiAdapter adapter;
	/**
	 * Starts true and is cleared only in LoadTongZhiTask.onPostExecute, so no scroll-triggered
	 * load can start before the first page returns, and none at all when phone is empty.
	 */
	private boolean isloading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.form_tongzhizhongxin);

		phone = context.getSharedPreferences("user", MODE_PRIVATE).getString("sp_phone", "");
		
		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);
		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);
		
		lv = (ListView) findViewById(R.id.tongzhi_listview);
		lv_footview = context.getLayoutInflater().inflate(R.layout.listview_footview_progressbar, null);
		// The footer is added before setAdapter; it counts in totalItemCount and occupies the
		// position just past the last data item.
		lv.addFooterView(lv_footview);
		lv.setFooterDividersEnabled(false);
		adapter = new TongZhiAdapter(context, data);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// This means the last row, counting the footer, is visible: with 10 items plus the
				// footer, firstVisibleItem 5 and visibleItemCount 6 reach totalItemCount 11.
				if ((firstVisibleItem + visibleItemCount == totalItemCount))
				{
					// The data.isEmpty() check stops paging when the first page came back empty.
					if (!isloading && pageNO < maxPage && !data.isEmpty())
					{
						// load more
						Map<String, String> map = RequestUtil.getParams();
						map.put("phone", phone);
						// The pre-increment records the new page before the request is sent;
						// LoadTongZhiTask steps it back if that page fails.
						map.put("page", String.valueOf(++pageNO));
						new LoadTongZhiTask().execute(map);
					}
				}
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// ignore the footer row
				if (position >= data.size())
				{
					return;
				}
				// Stored so LoadSimpTask can update this item once the full message arrives; both
				// result handlers act on whatever xiaoxi holds when they finish.
				xiaoxi = data.get(position);
				SharedPreferences sp = context.getSharedPreferences("user", MODE_PRIVATE);
				Map<String, String> map = RequestUtil.getParams();
				map.put("phone", sp.getString("sp_phone", ""));
				map.put("mid", xiaoxi.getMid());
				showWaitDialog("正在获取消息内容,请稍后...", false);
				new LoadSimpTask().execute(map);
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{
				// ignore the footer row
				if (position >= data.size())
				{
					return false;
				}
				// The delete request and DelSimpTask's removal both use this item.
				xiaoxi = data.get(position);
				View view = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
				final PopupWindow popwin = createPopupWindow4panel(view, true);
				TextView content = (TextView) view.findViewById(R.id.msg_content);
				Button submit = (Button) view.findViewById(R.id.form_submit);
				Button cancle = (Button) view.findViewById(R.id.form_cancle);

				content.setText("确认删除该信息?");
				submit.setText("删除");
				cancle.setText("取消");
				submit.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popwin.dismiss();
						SharedPreferences sp = context.getSharedPreferences("user", MODE_PRIVATE);
						Map<String, String> map = RequestUtil.getParams();
						map.put("phone", sp.getString("sp_phone", ""));
						map.put("mid", xiaoxi.getMid());
						showWaitDialog("正在删除该消息!", false);
						new DelSimpTask().execute(map);
					}
				});
				cancle.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popwin.dismiss();
					}
				});
				popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});

		if (!TextUtils.isEmpty(phone))
		{
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", phone);
			map.put("page", String.valueOf(pageNO));
			new LoadTongZhiTask().execute(map);
		}
		else
		{
			CommonTools.alert(context, "暂无通知消息!");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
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

	private TongZhiXiaoXiInfo xiaoxi;

	/**
	 * A null message only shows an error. Otherwise the dialog is shown first, and its window
	 * content is then replaced with the inflated layout on a transparent background.
	 */
	private void showTongZhiSimpInfo(TongZhiXiaoXiInfo tz)
	{
		if (tz == null)
		{
			CommonTools.alertError(context, "消息内容不正确!");
		}
		else
		{
			View view = context.getLayoutInflater().inflate(R.layout.pop_tongzhi_simple, null);
			TextView t_title = (TextView) view.findViewById(R.id.tongzhi_simple_title);
			TextView t_time = (TextView) view.findViewById(R.id.tongzhi_simple_time);
			TextView t_content = (TextView) view.findViewById(R.id.tongzhi_simple_content);
			List<TextView> list = new ArrayList<TextView>();
			list.add(t_title);
			list.add(t_time);
			list.add(t_content);
			bindTextViewWatcher(list);
			t_title.setText(tz.getMsg_title());
			t_time.setText(tz.getMsg_time());
			// replace removes every space in the text, not only leading ones, then a tab is
			// prefixed as an indent.
			t_content.setText("\t" + tz.getMsg_text().replace(" ", ""));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			final AlertDialog dialogView = builder.create();
			dialogView.show();
			Window window = dialogView.getWindow();
			window.setBackgroundDrawableResource(R.drawable.transparent);
			window.setGravity(Gravity.CENTER);
			window.setContentView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key goes through the same back() as the form_back button.
			back();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	class LoadTongZhiTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>
	{
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Raised here, on the UI thread, before the request starts, so scroll events during
			// the request cannot queue another page.
			isloading = true;
			lv_footview.setVisibility(View.VISIBLE);
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params)
		{
			ResponseInfo rs = RequestUtil.getTongZhiList(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result)
		{
			super.onPostExecute(result);
			lv_footview.setVisibility(View.INVISIBLE);
			isloading = false;
			if (result.state == 1)
			{
				try
				{
					// result.obj is read as the total message count as a string; 23 with pageSize
					// 10 leaves remainder 3, so maxPage is 3, while 20 gives exactly 2. If the
					// text does not parse, count and maxPage keep their previous values.
					count = Integer.parseInt((String) result.obj);
					if (count % pageSize > 0)
					{
						maxPage = count / pageSize + 1;
					}
					else
					{
						maxPage = count / pageSize;
					}
				}
				catch (NumberFormatException e)
				{
				}
				// Pages are only appended, never cleared, so the list grows page by page in
				// request order.
				data.addAll(result.objs);
				adapter.notifyDataSetChanged();
				// The empty notice appears only when the very first page returns no items.
				if (pageNO == 1 && data.isEmpty())
				{
					CommonTools.alert(context, "暂无通知消息!");
				}
			}
			else
			{
				// The failed page is asked for again on the next scroll.
				if (pageNO > 1)
				{
					// Page 1 is never stepped back, so pageNO stays at least 1.
					pageNO--;
				}
				CommonTools.alertError(context, result.msg);
			}
		}
	}

	class LoadSimpTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>
	{
		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params)
		{
			ResponseInfo rs = RequestUtil.getTongZhiInfo(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result)
		{
			super.onPostExecute(result);
			closeWaitDialog();
			if (result.state == 1)
			{
				// Sets the touched item's msg_status to "1" locally and redraws the list before
				// showing the returned message.
				xiaoxi.setMsg_status("1");
				adapter.notifyDataSetChanged();
				TongZhiXiaoXiInfo tz = (TongZhiXiaoXiInfo) result.obj;
				showTongZhiSimpInfo(tz);
			}
			else
			{
				CommonTools.alert(context, "获取消息失败!");
			}
		}
	}

	class DelSimpTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo>
	{

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params)
		{
			ResponseInfo rs = RequestUtil.delTongZhiInfo(context, params[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ResponseInfo result)
		{
			super.onPostExecute(result);
			closeWaitDialog();
			if (result.state == 1)
			{
				// Removes the item that was long-pressed, then redraws; on failure the list is
				// left unchanged.
				data.remove(xiaoxi);
				adapter.notifyDataSetChanged();
			}
			else
			{
				CommonTools.alert(context, "删除消息失败!");
			}
		}

	}
}
