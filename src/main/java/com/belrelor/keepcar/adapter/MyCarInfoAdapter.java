/*
 * Shows the user's cars in a list whose first row is an add-car button and whose other rows show
 * each car's colour, brand and plate number. getCount adds one row for the button, getItemViewType
 * gives the button type 0 and cars type 1, and getView offsets the position by one to reach the
 * car. Tapping the button opens the car management screen.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.CarManageActivity;
import com.belrelor.keepcar.model.PlateCarMsg;
import com.belrelor.keepcar.utils.CircleImageView;

import java.util.List;

/**
 * 我的车辆信息适配器（首项为添加车辆按钮）
 * 
 */
public class MyCarInfoAdapter extends BaseAdapter {

	private Context context;
	private List<PlateCarMsg> data;

	public MyCarInfoAdapter(Context context, List<PlateCarMsg> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// One extra row for the add button, so a null list still shows the button; for example, 3
		// cars give 4 rows.
		return data == null ? 1 : data.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 is always the add button and every other position is a car; getView switches
		// on these two values.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {

		// Two types let the list recycle button rows only as button rows and car rows only as car
		// rows, which keeps the tag casts in getView matching the holder class.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		// A new row inflates the layout for its type, looks up its views once and stores a holder
		// of that type as the tag.
		if (convertView == null) {
			switch (type) {
			case 0:
				holder2 = new ViewHolder2();
				convertView = View.inflate(context,
						R.layout.adapter_my_car_info_top, null);
				holder2.car_add = (CircleImageView) convertView
						.findViewById(R.id.car_add);
				convertView.setTag(holder2);
				break;
			case 1:
				holder1 = new ViewHolder1();
				convertView = View.inflate(context,
						R.layout.adapter_my_car_info, null);
				holder1.my_car_color = (TextView) convertView
						.findViewById(R.id.my_car_color);
				holder1.my_car_brand = (TextView) convertView
						.findViewById(R.id.my_car_brand);
				holder1.my_car_plate_number = (TextView) convertView
						.findViewById(R.id.my_car_plate_number);
				convertView.setTag(holder1);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case 1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			// The listener is set on every bind and replaces the one set before.
			holder2.car_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CarManageActivity.class);
					intent.putExtra("pageMark", "mycar");
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			// Shift by one because the button takes row 0: position 1 shows data.get(0), position
			// 3 shows data.get(2).
			PlateCarMsg info = data.get(position - 1);
			holder1.my_car_color.setText(info.color);
			holder1.my_car_brand.setText(info.carName);
			holder1.my_car_plate_number.setText(info.plateNumber);
			break;
		}
		return convertView;
	}

	/**
	 * Text views of a car row, looked up once when the row is inflated.
	 */
	private class ViewHolder1 {
		TextView my_car_color, my_car_brand, my_car_plate_number;
	}

	private class ViewHolder2 {
		CircleImageView car_add;
	}
}
