/*
 * Shows the order list, one DingDanInfo per row, with status, number, type, time and fee. Rows are
 * recycled through a VH holder kept in the view tag, so each call only rebinds the texts. getItem
 * and getItemId return fixed values, so the activity must read orders from its own list.
 */
package com.veltanor.autobang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanor.autobang.R;
import com.veltanor.autobang.activity.DingDanListActivity;
import com.veltanor.autobang.entity.DingDanInfo;

import java.util.List;

/**
 * 
*@Package:com.veltanor.autobang.adapter
*@ClassName: DingDanAdapter
*@Description: 订单适配器
 */
public class DingDanAdapter extends BaseAdapter {
	private DingDanListActivity context;
	private LayoutInflater inflater;
	private List<DingDanInfo> dds;

	public DingDanAdapter(DingDanListActivity context, List<DingDanInfo> dds) {
		super();
		this.context = context;
		this.dds = dds;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return dds.size();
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
		// On first use the row is inflated and its five TextViews are cached in the tag. Recycled
		// rows skip findViewById.
		if (convertView == null) {
			vh = new VH();
			convertView = inflater.inflate(R.layout.adapter_dingdan, null);
			vh.zhuangtai = (TextView) convertView
					.findViewById(R.id.adapter_dingdan_zhuangtai);
			vh.bianhao = (TextView) convertView
					.findViewById(R.id.adapter_dingdan_bianhao);
			vh.leixing = (TextView) convertView
					.findViewById(R.id.adapter_dingdan_leixing);
			vh.shijian = (TextView) convertView
					.findViewById(R.id.adapter_dingdan_shijian);
			vh.feiyong = (TextView) convertView
					.findViewById(R.id.adapter_dingdan_feiyong);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		DingDanInfo dd = dds.get(position);
		vh.zhuangtai.setText(dd.getStatus());
		vh.bianhao.setText(dd.getNo());
		vh.leixing.setText(dd.getType());
		vh.shijian.setText(dd.getTime());
		// The parse only tests whether the money is numeric; its result is discarded. For example,
		// "12.5" is shown as "￥ 12.5", while text that fails to parse, including null, is shown
		// unchanged without the currency sign.
		try {
			Double.parseDouble(dd.getMoney());
			vh.feiyong.setText("￥ " + dd.getMoney());
		} catch (Exception e) {
			vh.feiyong.setText(dd.getMoney());
		}

		return convertView;
	}

	class VH {
		public TextView zhuangtai;
		public TextView bianhao;
		public TextView leixing;
		public TextView shijian;
		public TextView feiyong;

	}
}
