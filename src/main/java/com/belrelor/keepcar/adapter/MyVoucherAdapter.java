/*
 * Shows the customer's vouchers. Each row gives the card name, the amount followed by the yuan
 * suffix, and the valid-date label followed by dueDate as formatted by Commons.getFormatDate. Rows
 * are inflated from adapter_vouchers once and then reused through the ViewHolder in the view tag.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.Vouchers;

import java.util.List;

/**
 * 我的代金券适配器
 */
public class MyVoucherAdapter extends BaseAdapter {

	private Context context;
	private List<Vouchers> data;

	public MyVoucherAdapter(Context context, List<Vouchers> data) {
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
			// Inflated with no parent, so the layout parameters of the row's root are not applied
			// and the list gives the row default ones.
			convertView = View.inflate(context, R.layout.adapter_vouchers, null);
			holder = new ViewHolder();
			holder.tv_card_name = (TextView) convertView
					.findViewById(R.id.tv_card_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_valid_date = (TextView) convertView
					.findViewById(R.id.tv_valid_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Vouchers info = data.get(position);
		holder.tv_card_name.setText(info.cardName);
		// The amount is appended as it comes in the Vouchers object, with no rounding or
		// formatting here.
		holder.tv_money.setText(info.money + context.getString(R.string.yuan));
		holder.tv_valid_date.setText(context.getResources().getString(
				R.string.valid_date)
				+ Commons.getFormatDate(info.dueDate));
		return convertView;
	}

	class ViewHolder {
		TextView tv_card_name, tv_money, tv_valid_date;
	}
}
