/*
 * Shows question and answer pairs in a list. Each item is a map whose "qq" and "aa" entries fill
 * the two TextViews. Rows are recycled through a VH holder stored in the view tag. getItem and
 * getItemId do not expose the data, so callers must use their own list.
 */
package com.veltanor.autobang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.ChangJianWenTiActivity;

import java.util.List;
import java.util.Map;

public class ChangJianWenTiAdapter extends BaseAdapter {

	private ChangJianWenTiActivity context;
	private List<Map<String, String>> data;
	private LayoutInflater inflater;

	public ChangJianWenTiAdapter(ChangJianWenTiActivity context,
			List<Map<String, String>> data) {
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The first time a row is built, it is inflated and its two TextViews are cached in the tag.
	 * Recycled rows only reread the tag and rebind the texts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_changjianwenti,
					null);
			vh.view_q = (TextView) convertView
					.findViewById(R.id.changjian_adapter_qq);
			vh.view_a = (TextView) convertView
					.findViewById(R.id.changjian_adapter_aa);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		Map<String, String> map = data.get(position);

		// If a map lacks a key, get returns null and that TextView is set to null.
		vh.view_q.setText(map.get("qq"));
		vh.view_a.setText(map.get("aa"));

		return convertView;
	};

	private class VH {
		public TextView view_q;
		public TextView view_a;
	}
}
