/*
 * Adapter for the user's car list, with two modes chosen by the public type field: 1 marks the
 * default car and 2 shows a delete button on each row. Pressing delete builds a request from
 * RequestUtil.getParams plus the saved phone and the car's cid, shows the activity's wait dialog
 * and runs DelCarTask. On success the car is removed from the shared list and the list redraws.
 * Otherwise the returned message is shown as an error.
 */
package com.veltanor.autobang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.MyCarsActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.CarInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.util.List;
import java.util.Map;

/**
 * 我的车辆列表. type==1 查看模式(显示默认车辆标记), type==2 编辑模式(显示删除按钮)
 */
public class MyCarAdapter extends BaseAdapter {

	private MyCarsActivity context;
	/**
	 * The same list object the activity passed in; DelCarTask removes items from it directly.
	 */
	private List<CarInfo> data;
	/**
	 * Read in getView, so a change shows only when rows are rebound, for example after
	 * notifyDataSetChanged.
	 */
	public int type = 1;

	public MyCarAdapter(MyCarsActivity context, List<CarInfo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CarInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(R.layout.adapter_mycar, null);
			vh.chepai = (TextView) convertView.findViewById(R.id.mycar_adapter_chepai);
			vh.ischecked = convertView.findViewById(R.id.mycar_adapter_ischecked);
			vh.del = (Button) convertView.findViewById(R.id.mycar_adapter_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final CarInfo car = data.get(position);
		// Shows getHpsf followed directly by getHphm, with no separator.
		vh.chepai.setText(car.getHpsf() + car.getHphm());

		if (type == 2) {
			vh.ischecked.setVisibility(View.GONE);
			vh.del.setVisibility(View.VISIBLE);
		} else {
			vh.del.setVisibility(View.GONE);
			// A row is marked when either the local isChecked flag is set or getSelected returns
			// "1".
			boolean checked = car.isChecked || "1".equals(car.getSelected());
			// INVISIBLE rather than GONE keeps the marker's space, so text lines up on every row.
			vh.ischecked.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		}

		// Reattached on every bind so that a recycled row deletes the car it currently shows, not
		// the one it was first created for.
		vh.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
				Map<String, String> map = RequestUtil.getParams();
				// Phone is read from the "user" preferences; it is an empty string when nothing
				// was saved.
				map.put("phone", sp.getString("sp_phone", ""));
				map.put("cid", car.getCid());
				context.showWaitDialog("正在删除车辆,请稍后...", false);
				new DelCarTask(car).execute(map);
			}
		});

		return convertView;
	}

	/** 删除车辆的异步任务类 */
	class DelCarTask extends AsyncTask<Map<String, String>, Integer, ResponseInfo> {
		private CarInfo car;

		DelCarTask(CarInfo car) {
			this.car = car;
		}

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {
			return RequestUtil.delCar(context, params[0]);
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			// Closed before the result check, so the dialog goes away on both success and failure.
			context.closeWaitDialog();
			if (result.state == RequestUtil.MSG_SUCC) {
				// Removes the first element equal to car from the shared list.
				data.remove(car);
				notifyDataSetChanged();
				CommonTools.alertSucc(context, "车辆删除成功!");
			} else {
				CommonTools.alertError(context, result.msg);
			}
		}
	}

	private class ViewHolder {
		public TextView chepai;
		public View ischecked;
		public Button del;
	}
}
