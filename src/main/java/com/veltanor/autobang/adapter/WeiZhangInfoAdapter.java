/*
 * Shows detail rows with date, area, act and score/fine, each with a checkbox whose state is
 * written back into its WeiZhangMXInfo so other code can later read which entries were ticked.
 * Rows come from the list given to setData, which must be called before the list is shown because
 * getCount reads that list directly. The row view caches its widgets in a tag holder and is reused
 * across positions.
 */
package com.veltanor.autobang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.WeiZhangActivity;
import com.veltanor.autobang.entity.WeiZhangMXInfo;

import java.util.ArrayList;

public class WeiZhangInfoAdapter extends BaseAdapter {
	
	private WeiZhangActivity context;
	private LayoutInflater inflater;
	private ArrayList<WeiZhangMXInfo> data;
	
	public  WeiZhangInfoAdapter(WeiZhangActivity context){
		this.context = context;
		inflater = context.getLayoutInflater();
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
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_wzmx, null);
			
			vh.date = (TextView)convertView.findViewById(R.id.weizhang_mx_date);
			vh.addr = (TextView)convertView.findViewById(R.id.weizhang_mx_addr);
			vh.cause = (TextView)convertView.findViewById(R.id.weizhang_mx_cause);
			vh.koufa = (TextView)convertView.findViewById(R.id.weizhang_mx_koufa);
			vh.check = (CheckBox)convertView.findViewById(R.id.weizhang_mx_checkbox);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		final WeiZhangMXInfo mx = data.get(position);
		
		vh.date.setText(mx.date);
		vh.addr.setText(mx.area);
		vh.cause.setText(mx.act);
		// Score and fine share one field, e.g. score 3 and fine 200 display as 3/200.
		vh.koufa.setText(mx.score + "/" + mx.fine);
		// The listener is replaced before setChecked: on a recycled row the old listener still
		// points at the previous item, so calling setChecked first would copy this item's state
		// into that other item.
		vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                mx.ischecked = isChecked;
            }
        });
		// Restores the stored state; if this changes the box, the new listener fires and writes
		// the same value back, so the item is unchanged.
		vh.check.setChecked(mx.ischecked);
		
		return convertView;
	}
	
	/**
	 * Replaces the whole list by reference and asks the list view to redraw its rows.
	 */
	public void setData(ArrayList<WeiZhangMXInfo> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	
	class ViewHolder{
		public TextView date;
		public TextView addr;
		public TextView cause;
		public TextView koufa;
		public CheckBox check;
	}

}
