/*
 * Adapter for the notification list. Each row shows a message title and time, with the title grey
 * when getMsg_status is "1" and black otherwise. Rows are recycled through a VH in the view tag.
 */
package com.veltanor.autobang.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.TongZhiZhongXinActivity;
import com.veltanor.autobang.entity.TongZhiXiaoXiInfo;

import java.util.List;

/**
 * 
*@Package:com.veltanor.autobang.adapter
*@ClassName: TongZhiAdapter
*@Description: 通知消息适配器, 未读消息的标题以深色显示, 已读(msg_status "1")以灰色显示
 */
public class TongZhiAdapter extends BaseAdapter {
	private TongZhiZhongXinActivity context;
	/**
	 * The caller's list, used directly, so changes to it show after notifyDataSetChanged.
	 */
	private List<TongZhiXiaoXiInfo> data;
	private LayoutInflater inflater;

	public TongZhiAdapter(TongZhiZhongXinActivity context,
			List<TongZhiXiaoXiInfo> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TongZhiXiaoXiInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_tongzhixiaoxi, null);
			vh.title = (TextView) convertView
					.findViewById(R.id.adapter_tongji_title);
			vh.shijian = (TextView) convertView
					.findViewById(R.id.adapter_tongji_shijian);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		TongZhiXiaoXiInfo tz = data.get(position);
		vh.title.setText(tz.getMsg_title());
		vh.shijian.setText(tz.getMsg_time());
		// Both colours are set on every bind, because a recycled row keeps the colour of the
		// message it showed before. A null status does not equal "1" and gives black.
		if ("1".equals(tz.getMsg_status())) {
			vh.title.setTextColor(Color.GRAY);
		} else {
			vh.title.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	class VH {
		public TextView title;
		public TextView shijian;
	}
}
