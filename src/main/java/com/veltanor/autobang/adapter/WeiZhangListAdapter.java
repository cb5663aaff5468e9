/*
 * Adapter listing violation records, one WeiZhangInfo per row, filling four text fields from
 * getDate, getAct, getFen and getMoney. Rows are recycled through a VH in the view tag, and all
 * four fields are overwritten on each bind so none keep text from the record shown before.
 */
package com.veltanor.autobang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.WeiZhangListActivity;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.util.List;

/**
 * 
*@Package:com.veltanor.autobang.adapter
*@ClassName: WeiZhangListAdapter
*@Description: 违章详情列表适配器
 */
public class WeiZhangListAdapter extends BaseAdapter {
	private WeiZhangListActivity context;
	/**
	 * The caller's list, kept without copying.
	 */
	private List<WeiZhangInfo> wzinfos;
	private LayoutInflater inflater;

	public WeiZhangListAdapter(WeiZhangListActivity context,
			List<WeiZhangInfo> wzinfos) {
		super();
		this.context = context;
		this.wzinfos = wzinfos;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return wzinfos.size();
	}

	@Override
	public WeiZhangInfo getItem(int position) {
		return wzinfos.get(position);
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
			convertView = inflater.inflate(R.layout.adapter_weizhang, null);
			vh.shijian = (TextView) convertView
					.findViewById(R.id.adapter_weizhang_shijian);
			vh.xingwei = (TextView) convertView
					.findViewById(R.id.adapter_weizhang_xingwei);
			vh.koufen = (TextView) convertView
					.findViewById(R.id.adapter_weizhang_koufen);
			vh.fakuan = (TextView) convertView
					.findViewById(R.id.adapter_weizhang_fakuan);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		// position stays between 0 and getCount() - 1, because the list view asks only for rows it
		// counted.
		WeiZhangInfo wz = wzinfos.get(position);
		vh.shijian.setText(wz.getDate());
		vh.xingwei.setText(wz.getAct());
		vh.koufen.setText(wz.getFen());
		vh.fakuan.setText(wz.getMoney());

		return convertView;
	}

	class VH {
		public TextView shijian;
		public TextView xingwei;
		public TextView koufen;
		public TextView fakuan;
	}
}
