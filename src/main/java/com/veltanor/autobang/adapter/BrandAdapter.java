/*
 * Adapter for a brand list in which each row shows the brand name and, only on rows flagged
 * isFirst, an index letter heading, giving a sectioned list. setData swaps the whole list and
 * redraws. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.veltanor.autobang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.entity.CarBrandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆品牌列表,每组首个品牌显示其索引字母
 */
public class BrandAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty so the list can be shown before setData is called.
	 */
	private List<CarBrandInfo> data = new ArrayList<CarBrandInfo>();

	public BrandAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<CarBrandInfo> data) {
		// Keeps the caller's list itself, so later changes to that list show only after another
		// notifyDataSetChanged.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CarBrandInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_brand, null);
			vh.index = (TextView) convertView.findViewById(R.id.brand_index);
			vh.info = (TextView) convertView.findViewById(R.id.brand_info);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		CarBrandInfo brand = data.get(position);
		// 每组首个品牌显示索引字母
		if (brand.isFirst) {
			vh.index.setText(brand.index_);
			vh.index.setVisibility(View.VISIBLE);
		} else {
			// Must be hidden explicitly, because a recycled row may still show the heading of the
			// brand it displayed before.
			vh.index.setVisibility(View.GONE);
		}
		vh.info.setText(brand.name_);

		return convertView;
	}

	private class ViewHolder {
		public TextView index;
		public TextView info;
	}
}
