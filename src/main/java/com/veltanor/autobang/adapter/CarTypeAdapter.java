/*
 * Adapter for the model list of one brand. It reuses the brand row layout with the index heading
 * hidden, so only the model name shows. setData replaces the list and redraws.
 */
package com.veltanor.autobang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.entity.CarTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一品牌下的车辆型号列表
 */
public class CarTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CarTypeInfo> data = new ArrayList<CarTypeInfo>();

	public CarTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<CarTypeInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CarTypeInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView info;
		if (convertView == null) {
			// 与品牌列表共用条目布局,型号不显示索引字母
			convertView = inflater.inflate(R.layout.adapter_brand, null);
			// Hidden once at inflation. Recycled rows come only from this adapter, so the heading
			// stays hidden.
			convertView.findViewById(R.id.brand_index).setVisibility(View.GONE);
		}
		// No holder is used, so the name view is looked up on every bind.
		info = (TextView) convertView.findViewById(R.id.brand_info);
		info.setText(data.get(position).name_);

		return convertView;
	}
}
