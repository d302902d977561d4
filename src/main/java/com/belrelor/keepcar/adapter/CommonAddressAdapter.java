/*
 * Lists saved addresses below one extra leading row that holds an add button. The row count is the
 * list size plus one, or 1 when the list is null. Position 0 uses view type 0, the add row, and
 * every other position uses type 1, an address row showing data[position - 1]. The add button
 * opens ChooseAddressActivity and passes on the pageMark given to the constructor.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.ChooseAddressActivity;
import com.belrelor.keepcar.model.CommonAddressInfo;
import com.belrelor.keepcar.utils.CircleImageView;

import java.util.List;

public class CommonAddressAdapter extends BaseAdapter {

    private Context context;
    private String pageMark;
    private List<CommonAddressInfo.AddressMsg> data;

    public CommonAddressAdapter(Context context, List<CommonAddressInfo.AddressMsg> data, String pageMark) {
        this.context = context;
        this.data = data;
        this.pageMark = pageMark;
    }

    @Override
    public int getCount() {
        // For example, three addresses give four rows: the add row plus positions 1 to 3.
        return data == null ? 1 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle a row only into a position of the same type, so the tag
        // casts below match the layout.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, and getItem returns null, so neither identifies an
        // address.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        // Only the holder for this position's type is assigned; the other one stays null.
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        int type = getItemViewType(position);
        if (contentView == null) {
            switch (type) {
                case 0:
                    holder2 = new ViewHolder2();
                    contentView = View.inflate(context, R.layout.adapter_my_common_address_top, null);
                    holder2.address_add = (CircleImageView) contentView.findViewById(R.id.address_add);
                    contentView.setTag(holder2);
                    break;
                case 1:
                    holder1 = new ViewHolder1();
                    contentView = View.inflate(context, R.layout.adapter_my_common_address, null);
                    holder1.my_common_address = (TextView) contentView.findViewById(R.id.my_common_address);
                    contentView.setTag(holder1);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    holder2 = (ViewHolder2) contentView.getTag();

                    break;
                case 1:
                    holder1 = (ViewHolder1) contentView.getTag();
                    break;
            }
        }
        switch (type) {
            case 0:
                // The listener is set again on each bind, and it only carries the pageMark; it
                // sends no address.
                holder2.address_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ChooseAddressActivity.class);
                        intent.putExtra("pageMark", pageMark);
                        context.startActivity(intent);
                    }
                });
                break;
            case 1:
                // The add row shifts addresses down by one, so position 1 shows data[0].
                CommonAddressInfo.AddressMsg info = data.get(position - 1);
                holder1.my_common_address.setText(info.selectAddress);
                break;
        }
        return contentView;
    }

    private class ViewHolder1 {
        TextView my_common_address;
    }

    private class ViewHolder2 {
        CircleImageView address_add;
    }
}
