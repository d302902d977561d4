/*
 * Lists the user's purchased maintenance packages, one row each, showing the package info, the
 * remaining count and the due date. getView inflates a row only when no recycled view is given,
 * keeps its text views in a ViewHolder tag, and fills them from the item at the same position.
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
import com.belrelor.keepcar.model.MyAlreadyBuyPackage;

import java.util.List;

/**
 * 我的保养适配器
 * 
 */
public class MyCardPackageAdapter extends BaseAdapter {

	private Context context;
	private List<MyAlreadyBuyPackage> data;

	public MyCardPackageAdapter(Context context, List<MyAlreadyBuyPackage> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, since there is no null check and no extra row.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.adapter_my_card_package, null);
			holder.tv_package_name = (TextView) convertView
					.findViewById(R.id.tv_package_name);
			holder.usable_count = (TextView) convertView
					.findViewById(R.id.usable_count);
			holder.tv_valid_date = (TextView) convertView
					.findViewById(R.id.tv_valid_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyAlreadyBuyPackage info = data.get(position);
		holder.tv_package_name.setText(info.packInfo);
		// The remaining count is followed by the ci string resource, so a count of 3 shows as "3"
		// with that suffix.
		holder.usable_count.setText(info.surplusCount + context.getString(R.string.ci));
		// The valid_date string is placed before the due date, which Commons.getFormatDate
		// formats.
		holder.tv_valid_date.setText(context.getResources().getString(R.string.valid_date)
				+ Commons.getFormatDate(info.dueDate));

		return convertView;
	}

	private class ViewHolder {
		TextView tv_package_name, usable_count,tv_valid_date;
		ImageView image_valid;
	}
}
