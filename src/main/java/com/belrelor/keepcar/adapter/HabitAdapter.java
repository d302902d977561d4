/*
 * Renders wash-preference choices as plain centred TextViews: white text on the selected
 * background, or black text on the default one. Selection is read from a position-to-Boolean map
 * that the caller owns and passes in. The adapter never writes to that map. To move the highlight,
 * the caller changes the map and refreshes the adapter.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 洗车偏好的适配器,每一项是一个TextView
 */
public class HabitAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> data;
	private HashMap<Integer, Boolean> status;

	public HabitAdapter(Context context, ArrayList<String> data,
			HashMap<Integer, Boolean> status) {
		this.context = context;
		this.data = data;
		this.status = status;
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
		TextView textView;
		if (convertView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
		} else {
			textView = (TextView) convertView;
		}
		textView.setText(data.get(position));
		// 选中与未选中的背景和字体颜色
		if (status.get(position)) {
			// Reached when status holds true for this position. The lookup is unboxed directly, so
			// every position needs an entry; a missing key gives null and a NullPointerException.
			textView.setBackgroundResource(R.drawable.ic_wash_preference_select);
			textView.setTextColor(Color.WHITE);
		} else {
			textView.setBackgroundResource(R.drawable.ic_wash_preference_default);
			textView.setTextColor(Color.BLACK);
		}
		return textView;
	}
}
