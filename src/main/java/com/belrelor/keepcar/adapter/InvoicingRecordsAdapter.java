/*
 * Shows invoice records in which each row is a list of strings read by fixed position. Index 0 is
 * the payee, 1 the invoice number, 2 the amount, 3 the service fee and 4 the invoice time. getView
 * reuses rows through a ViewHolder kept as the view's tag. getItem returns the whole inner list
 * and getItemId returns the position.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;

import java.util.List;

public class InvoicingRecordsAdapter extends BaseAdapter {

       private Context context;
        private List<List<String>> data;

        public InvoicingRecordsAdapter(Context context, List<List<String>> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // The outer list must not be null, since its size is read directly.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.adapter_invoicing_records, null);
                holder = new ViewHolder();
                holder.receive_money_payee = (TextView) contentView.findViewById(R.id.receive_money_payee);
                holder.invoicing_number = (TextView) contentView.findViewById(R.id.invoicing_number);
                holder.money = (TextView) contentView.findViewById(R.id.money);
                holder.service_money = (TextView) contentView.findViewById(R.id.service_money);
                holder.invoice_time = (TextView) contentView.findViewById(R.id.invoice_time);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // Each inner list needs at least five entries, because indices 0 to 4 are read without
            // a check. Extra entries are ignored.
            List<String> info = data.get(position);
            holder.receive_money_payee.setText(info.get(0));
            holder.invoicing_number.setText(info.get(1));
            holder.money.setText(info.get(2));
            holder.service_money.setText(info.get(3));
            holder.invoice_time.setText(info.get(4));
            return contentView;
        }

        class ViewHolder {
            TextView receive_money_payee, invoicing_number, money, service_money, invoice_time;
        }
}
