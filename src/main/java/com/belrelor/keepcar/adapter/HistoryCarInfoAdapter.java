/*
 * Shows a list of a user's cars, each row displaying its color, car name and plate number. getView
 * reuses rows through a ViewHolder stored as the view's tag. getItem always returns null and
 * getItemId always returns 0, so the list must not be null and callers read cars from it directly.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.model.CommonCarInfo;

import java.util.List;

public class HistoryCarInfoAdapter extends BaseAdapter {

    private List<CommonCarInfo.PlateCarMsg> item;
    private LayoutInflater inflate;


    public HistoryCarInfoAdapter(Context context, List<CommonCarInfo.PlateCarMsg> item) {
        this.item = item;
        inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return item.size();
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
        ViewHolder holder ;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the row gets the list's layout
            // parameters.
            convertView = inflate.inflate(R.layout.adapter_my_car_info, parent, false);
            holder = new ViewHolder();
            holder.my_car_color = (TextView) convertView.findViewById(R.id.my_car_color);
            holder.my_car_brand = (TextView) convertView.findViewById(R.id.my_car_brand);
            holder.my_car_plate_number = (TextView) convertView.findViewById(R.id.my_car_plate_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The three fields are copied as they are, so a null value shows an empty text.
        holder.my_car_color.setText(item.get(position).color);
        holder.my_car_brand.setText(item.get(position).carName);
        holder.my_car_plate_number.setText(item.get(position).plateNumber);

        return convertView;
    }

    public class ViewHolder {
        TextView my_car_color;
        TextView my_car_brand;
        TextView my_car_plate_number;
    }
}
