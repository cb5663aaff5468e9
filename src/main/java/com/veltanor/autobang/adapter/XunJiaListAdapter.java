/*
 * Lists XunJiaInfo entries with description, creation-time text and reply. Every row switches
 * between a normal mode that shows the reply and an edit mode that shows a delete icon instead.
 * The public currState field selects the mode, so the caller must refresh the list after changing
 * it. Tapping a delete icon hands the row position back to the owning activity's delItem.
 */
package com.veltanor.autobang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.XunjiaListActivity;
import com.veltanor.autobang.entity.XunJiaInfo;

import java.util.ArrayList;
import java.util.List;

public class XunJiaListAdapter extends BaseAdapter {

	private XunjiaListActivity context;
	/**
	 * This empty list is always replaced by the constructor's argument.
	 */
	private List<XunJiaInfo> data = new ArrayList<XunJiaInfo>();

	public static final int currState_default = 0;
	public static final int currState_edit = 1;
	/**
	 * Read on every row bind; a value other than the two constants leaves each view's visibility
	 * as the recycled row had it.
	 */
	public int currState = currState_default;

	public XunJiaListAdapter(XunjiaListActivity context, List<XunJiaInfo> data) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = context.getLayoutInflater().inflate(
					R.layout.adapter_xunjia, null);
			vh.desc = (TextView) convertView
					.findViewById(R.id.xunjia_adapter_desc);
			vh.date = (TextView) convertView
					.findViewById(R.id.xunjia_adapter_date);
			vh.replay = (TextView) convertView
					.findViewById(R.id.xunjia_adapter_replay);
			vh.del = (ImageView) convertView
					.findViewById(R.id.xunjia_adapter_del);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final XunJiaInfo xjinfo = data.get(position);
		vh.desc.setText(xjinfo.desc);
		vh.date.setText(xjinfo.createtimestr);
		vh.replay.setText(xjinfo.replay);

		// A new listener is set on each bind so a recycled row deletes its current position, not
		// the one it was first built for; the position is fixed at bind time and goes stale if the
		// list shifts without a refresh.
		vh.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.delItem(position);
			}

		});

		if (currState == currState_default) {
			vh.replay.setVisibility(View.VISIBLE);
			vh.del.setVisibility(View.GONE);
		} else if (currState == currState_edit) {
			vh.replay.setVisibility(View.GONE);
			vh.del.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView desc;
		public TextView date;
		public TextView replay;
		public ImageView del;
	}

}
