/*
 * Lists nearby places. Each row comes from a map whose "name" and "address" keys fill it, and one
 * row carries a check image. The chosen row is the static position field, shared by every instance
 * and starting at 0, the first row. Whoever changes it must refresh the list for the mark to move.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelor.keepcar.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地图附近地址列表的适配器
 */
public class LocationListAdapter extends BaseAdapter {

	// 选中的地址在列表中的位置
	public static int position = 0;
	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public LocationListAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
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
			convertView = View.inflate(context, R.layout.adapter_location, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.choose = (ImageView) convertView.findViewById(R.id.choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.get(position).get("name"));
		holder.address.setText(data.get(position).get("address"));
		// 只有选中的那一行显示对勾
		if (position == LocationListAdapter.position) {
			// Compared with the class field, because the parameter named position shadows it.
			holder.choose.setBackgroundResource(R.drawable.ic_choosed);
		} else {
			// Resource 0 clears the background, so a recycled row that once held the chosen item
			// loses its mark.
			holder.choose.setBackgroundResource(0);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView address;
		public ImageView choose;
	}
}
