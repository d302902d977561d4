/*
 * Feeds a list of colour names to a list view, one adapter_car_info row each, showing the string
 * at that position. The item id is simply the position. Rows are reused through the ViewHolder
 * kept in each row's tag, so a recycled row only has its text replaced.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;

import java.util.ArrayList;

/**
 * 车辆颜色列表的适配器,顺序与颜色数组一致
 */
public class CarColorsAdapter extends BaseAdapter {

    private final LayoutInflater inflate;
    /**
     * Held by reference, so changes the caller makes to the list show after notifyDataSetChanged;
     * it must not be null.
     */
    private ArrayList<String> colors;

    public CarColorsAdapter(Context context, ArrayList<String> colors) {
        this.colors = colors;
        inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflated against parent without attaching, so the row layout's parameters apply
            // while the list view adds the row itself.
            convertView = inflate.inflate(R.layout.adapter_car_info, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(colors.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
