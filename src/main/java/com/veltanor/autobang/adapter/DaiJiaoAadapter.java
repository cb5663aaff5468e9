/*
 * Builds one list row per WeiZhangInfo in the list passed in. Each row shows a 1-based row number,
 * points, money, description, date, a status label, and a check mark that follows isChecked. Every
 * getView call inflates a new row and ignores convertView, so changes to isChecked or the list
 * appear on the next redraw.
 */
package com.veltanor.autobang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.WeiZhangDaiBanActivity;
import com.veltanor.autobang.entity.WeiZhangInfo;

import java.util.List;

/**
 * 
*@Package:com.veltanor.autobang.adapter
*@ClassName: DaiJiaoAadapter
*@Description: 待交违章适配器
 */
public class DaiJiaoAadapter extends BaseAdapter {
	private WeiZhangDaiBanActivity context;
	private List<WeiZhangInfo> data;

	public DaiJiaoAadapter(WeiZhangDaiBanActivity context,
			List<WeiZhangInfo> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public WeiZhangInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeiZhangInfo djinfo = data.get(position);
		View view = context.getLayoutInflater().inflate(
				R.layout.adapter_daijiao_listview1, null);
		TextView rowno = (TextView) view.findViewById(R.id.daijiao_adapter_rowno);

		TextView fen = (TextView) view.findViewById(R.id.daijiao_adapter_fen);
		TextView qian = (TextView) view.findViewById(R.id.daijiao_adapter_qian);
		TextView yuanyin = (TextView) view
				.findViewById(R.id.daijiao_adapter_yuanyin);
		ImageView ischecked = (ImageView) view
				.findViewById(R.id.daijiao_adapter_ischecked);
		TextView time = (TextView) view.findViewById(R.id.daijiao_adapter_time);
		TextView isorder = (TextView) view
				.findViewById(R.id.daijiao_adapter_isorder);

		// Row numbers start at 1: position 0 is shown as "1".
		rowno.setText((position+1)+"");
		fen.setText(djinfo.getFen() + "");
		qian.setText(djinfo.getMoney() + "");
		yuanyin.setText(djinfo.getAct());
		time.setText(djinfo.getDate());
		
		// A points value that cannot be parsed leaves f at 0. For example, "3" shows the points
		// label, while "abc" or "0" falls through to the isorder checks.
		int f = 0;
		try {
			f = Integer.parseInt(djinfo.getFen());
		} catch (Exception e) {
		}
		if (f > 0) {
			isorder.setText("扣分项");
		} else if ("0".equals(djinfo.getIsorder().trim())) {
			isorder.setText("未下单");
		} else if ("1".equals(djinfo.getIsorder().trim())) {
			isorder.setText("已下单");
		} else {
			isorder.setText("");
		}

		if (djinfo.isChecked) {
			ischecked.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so rows keep the same layout whether or not they
			// are checked.
			ischecked.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
