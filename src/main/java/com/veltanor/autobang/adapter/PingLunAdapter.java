/*
 * Adapter that lists a merchant's reviews, each row showing a star rating, a time and the text
 * from one PingLunInfo. Views are inflated with the activity's inflater and recycled through a
 * ViewHolder in the view tag. Every bind resets all three fields, so no value carries over from a
 * reused row.
 */
package com.veltanor.autobang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.PingLunActivity;
import com.veltanor.autobang.entity.PingLunInfo;

import java.util.List;

/**
 * 商户评论列表：星级、时间、内容
 */
public class PingLunAdapter extends BaseAdapter {

	private PingLunActivity context;
	/**
	 * The list passed in is used directly, without copying.
	 */
	private List<PingLunInfo> data;

	public PingLunAdapter(PingLunActivity context, List<PingLunInfo> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Declared as Object, so callers must cast the result to PingLunInfo.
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
			convertView = context.getLayoutInflater().inflate(R.layout.adapter_pinglun, null);
			vh = new ViewHolder();
			vh.rank = (RatingBar) convertView.findViewById(R.id.pinglun_adapter_rank);
			vh.time = (TextView) convertView.findViewById(R.id.pinglun_adapter_time);
			vh.content = (TextView) convertView.findViewById(R.id.pinglun_adapter_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PingLunInfo pl = data.get(position);
		vh.rank.setRating(pl.rank);
		vh.time.setText(pl.time);
		vh.content.setText(pl.content);
		return convertView;
	}

	private class ViewHolder {
		public RatingBar rank;
		public TextView time;
		public TextView content;
	}
}
