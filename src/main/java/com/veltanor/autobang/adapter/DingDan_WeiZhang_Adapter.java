/*
 * Lists the violations attached to an order on the order detail screen, one WeiZhangInfo per row,
 * with date, area, act, points and fine. It reads getWzdate, getWzarea and getWzact rather than
 * the getDate and getAct accessors used elsewhere. Rows are recycled through a VH holder stored in
 * the view tag.
 */
package com.veltanor.autobang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.DingDanSimpleInfoActivity;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.util.List;

/**
 * 
*@Package:com.veltanor.autobang.adapter
*@ClassName: DingDan_WeiZhang_Adapter
*@Description: 订单界面 违章信息适配器
 */
public class DingDan_WeiZhang_Adapter extends BaseAdapter {
	/**
	 * Holds the list passed in and the activity's inflater, which getView uses to build rows.
	 */
	public DingDan_WeiZhang_Adapter(DingDanSimpleInfoActivity context,
			List<WeiZhangInfo> wzinfos) {
		super();
		this.context = context;
		this.wzinfos = wzinfos;
		inflater = context.getLayoutInflater();
	}

	private DingDanSimpleInfoActivity context;
	private List<WeiZhangInfo> wzinfos;
	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return wzinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VH vh;
		// The first time a row is built, it is inflated and its five TextViews are cached in the
		// tag. Recycled rows reuse the cached views and only rebind the text.
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_dingdan_weizhang,
					null);
			vh.shijian = (TextView) convertView
					.findViewById(R.id.adapter_weizhang_shijian);
			vh.didian = (TextView) convertView
					.findViewById(R.id.adapter_weizhang_didian);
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

		WeiZhangInfo wz = wzinfos.get(position);
		vh.shijian.setText(wz.getWzdate());
		vh.didian.setText(wz.getWzarea());
		vh.xingwei.setText(wz.getWzact());
		// Points and fine are set as they arrive, with no numeric check or currency prefix, unlike
		// the order list's fee.
		vh.koufen.setText(wz.getFen());
		vh.fakuan.setText(wz.getMoney());

		return convertView;
	}

	class VH {
		public TextView shijian;
		public TextView didian;
		public TextView xingwei;
		public TextView koufen;
		public TextView fakuan;

	}
}
