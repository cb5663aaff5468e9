/*
 * Adapter that shows an order's details as name and value pairs, one JSON object per row, read
 * straight from the list passed in. Rows are recycled through a VH kept in the view tag, and both
 * texts are overwritten on every bind so nothing carries over from a reused row.
 */
package com.veltanor.autobang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.DingDanSimpleInfoActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 
*@Package:com.veltanor.autobang.adapter
*@ClassName: DingDan_Simp_Adapter
*@Description: 订单界面 订单内容(名称/值)适配器
 */
public class DingDan_Simp_Adapter extends BaseAdapter {
	private DingDanSimpleInfoActivity context;
	/**
	 * The caller's list, kept without copying, so changes to it show after notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private LayoutInflater inflater;

	public DingDan_Simp_Adapter(DingDanSimpleInfoActivity context,
			List<JSONObject> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.adapter_dingdan_simp_xml,
					null);
			vh.name = (TextView) convertView
					.findViewById(R.id.dingdan_simp_name);
			vh.value = (TextView) convertView
					.findViewById(R.id.dingdan_simp_value);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		// 每行是 {name, value}
		JSONObject row = list.get(position);
		// optString returns an empty string when a key is missing, so such a row shows blank
		// instead of failing. Non-string values are shown as their text form.
		vh.name.setText(row.optString("name"));
		vh.value.setText(row.optString("value"));

		return convertView;
	}

	class VH {
		public TextView name;
		public TextView value;
	}
}
