/*
 * Lists service items with a name, a price and a check box. Each box is ticked from a
 * position-to-Boolean map that the caller shares with the adapter, and the adapter only reads that
 * map. The item's dictId goes into the name view's tag, so code holding a row can tell which
 * service it shows.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.model.ServiceItemArg;

import java.util.HashMap;
import java.util.List;

/**
 * 服务项目的适配器
 */
public class ServiceItemAdapter extends BaseAdapter {

	private Context context;
	private List<ServiceItemArg> data;
	// 选中服务项目的map集合
	private HashMap<Integer, Boolean> hm;

	public ServiceItemAdapter(Context context, List<ServiceItemArg> data,
			HashMap<Integer, Boolean> hm) {
		this.context = context;
		this.data = data;
		this.hm = hm;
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
			convertView = View.inflate(context, R.layout.adapter_service_item,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row rebinds its name, tag, price and tick from data and hm, so a recycled row
		// keeps nothing from before. A position missing from hm, or mapped to null, shows
		// unticked.
		ServiceItemArg item = data.get(position);
		holder.name.setText(item.getName());
		// 服务项目的id放在name的tag中
		holder.name.setTag(item.getDictId());
		// The price is shown as the raw string, unformatted.
		holder.money.setText(item.getMoney());
		// map中没有的位置即未选中
		holder.check.setChecked(Boolean.TRUE.equals(hm.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView money;
		public CheckBox check;
	}
}
