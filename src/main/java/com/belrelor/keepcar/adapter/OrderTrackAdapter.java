/*
 * Shows an order's follow-up history as a timeline, one row per entry, with a status label and a
 * formatted creation time. The first row marks its balloon as selected and hides the connecting
 * line; every other row shows the line and an unselected balloon. Status codes map to string
 * resources, and the time is formatted through Commons. Rows are inflated once and reused through
 * a ViewHolder tag.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.OrderInfoMsg;

import java.util.List;

/**
 * 订单跟踪适配器
 * 
 */
public class OrderTrackAdapter extends BaseAdapter {

	private Context context;
	private List<OrderInfoMsg.OrderFollowList> data;

	/**
	 * The list must be non-null, since getCount and getView read it directly.
	 */
	public OrderTrackAdapter(Context context, List<OrderInfoMsg.OrderFollowList> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_order_track,
					null);
			holder = new ViewHolder();
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.iv_balloon = (ImageView) convertView
					.findViewById(R.id.iv_balloon);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.orderStatus);
			holder.createDate = (TextView) convertView
					.findViewById(R.id.createDate);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderInfoMsg.OrderFollowList orderFollowMsg = data.get(position);

		// Both branches set the selection and the line visibility, so a recycled row never keeps
		// the first row's look.
		if (position == 0) {
			holder.iv_balloon.setSelected(true);
			holder.line1.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_balloon.setSelected(false);
			holder.line1.setVisibility(View.VISIBLE);
		}

		// Statuses "0" and "1" share one label, while "2", "3" and "4" each have their own. For
		// any other value this method sets no label.
		if ("0".equals(orderFollowMsg.orderStatus)
				|| "1".equals(orderFollowMsg.orderStatus)) {
			holder.orderStatus.setText(context.getResources().getString(R.string.order_status_0));
		} else if ("2".equals(orderFollowMsg.orderStatus)) {
			holder.orderStatus.setText(context.getResources()
					.getString(R.string.order_status_2));
		} else if ("3".equals(orderFollowMsg.orderStatus)) {
			holder.orderStatus.setText(context.getResources()
					.getString(R.string.order_status_3));
		} else if ("4".equals(orderFollowMsg.orderStatus)) {
			holder.orderStatus.setText(context.getResources()
					.getString(R.string.order_status_4));
		}
		// The entry's createDate is shown as formatted by Commons.getFormatTime.
		holder.createDate
				.setText(Commons.getFormatTime(orderFollowMsg.createDate));
		return convertView;
	}

	/**
	 * Views of one timeline row; line1 is the connector, which is hidden only on the first row.
	 */
	private class ViewHolder {
		View line1;
		ImageView iv_balloon;
		TextView orderStatus, createDate;
	}
}
