/*
 * Shows car series in a list, one adapter_series row per CarSeries, with its getName() as the
 * text. getItem returns the whole CarSeries, not just the name, so a click handler can read its
 * carId or status. Rows are recycled through the ViewHolder stored in the row's tag.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.model.CarSeries;

import java.util.ArrayList;

/**
 * 车系列表的适配器
 */
public class CarSeriesAdapter extends BaseAdapter {

    private final LayoutInflater inflate;
    /**
     * Held by reference and must not be null, since getCount reads its size on every layout pass.
     */
    private ArrayList<CarSeries> seriesNames;

    public CarSeriesAdapter(Context context, ArrayList<CarSeries> seriesNames) {
        this.seriesNames = seriesNames;
        inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return seriesNames.size();
    }

    @Override
    public Object getItem(int position) {
        return seriesNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflate.inflate(R.layout.adapter_series, parent, false);
            holder = new ViewHolder();
            holder.series = (TextView) convertView.findViewById(R.id.series);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null name leaves the row's text empty, as TextView shows null as an empty string.
        holder.series.setText(seriesNames.get(position).getName());
        return convertView;
    }

    static class ViewHolder {
        TextView series;
    }
}
