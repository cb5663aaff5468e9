/*
 * Binds a list of BaojiaInfo records to list rows, showing each record's cname, time and price.
 * The owning activity supplies the layout inflater, and rows are read straight from the list at
 * the position the list view asks for.
 */
package com.veltanor.autobang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.BaojiaListActivity;
import com.veltanor.autobang.entity.BaojiaInfo;

import java.util.List;

public class BaojiaListAdapter extends BaseAdapter {

	private BaojiaListActivity context;
	private List<BaojiaInfo> data;
	
	/**
	 * The list is stored by reference, not copied, so later changes the caller makes to it are
	 * what getCount and getView see.
	 */
	public BaojiaListAdapter(BaojiaListActivity context, List data){
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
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
		ViewHolder vh;
		
		// Only a new row is inflated and has its three TextViews looked up; the holder is stored
		// as the view's tag so a recycled row can skip findViewById.
		if(convertView == null){
			convertView = context.getLayoutInflater().inflate(R.layout.adapter_baojia, null);
			vh = new ViewHolder();
			vh.name = (TextView)convertView.findViewById(R.id.baojia_adapter_name);
			vh.time = (TextView)convertView.findViewById(R.id.baojia_adapter_time);
			vh.price = (TextView)convertView.findViewById(R.id.baojia_adapter_price);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		BaojiaInfo baojia = data.get(position);
		
		vh.name.setText(baojia.cname);
		vh.time.setText(baojia.time);
		// Appends a fixed currency suffix to the price string as received, with no number
		// formatting.
		vh.price.setText(baojia.price + "元");
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView name;
		public TextView time;
		public TextView price;
	}

}
