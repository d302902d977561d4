/*
 * Lists purchasable packages, one row per array element, and shows each one as either a promotion
 * card or a plain price card. getView reuses rows through a tagged ViewHolder. A package whose
 * originalPrice is present and non-zero gets the promotion card, with that price struck through;
 * every other package gets the plain card. The buy button on either card opens
 * OrderDetailsActivity with pageMark "buy" and the package itself. getItem always returns null and
 * getItemId always returns 0, so callers read items from the array, not through the adapter.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.OrderDetailsActivity;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.NowHaveSetMealList;

public class BuyAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private NowHaveSetMealList.PackageType[] data;
    /**
     * Shared by all rows and replaced on each buy click. Nothing reads it after startActivity.
     */
    private Intent intent;

    public BuyAdapter(Context context, NowHaveSetMealList.PackageType[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. The holder is then stored as the
        // row's tag for later reuse.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = View.inflate(context, R.layout.adapter_buy, null);

            holder.view_top = contentView.findViewById(R.id.view_top);
            holder.view_up_short = contentView.findViewById(R.id.view_up_short);
            holder.view_down_short = contentView.findViewById(R.id.view_down_short);
            holder.view_down_long = contentView.findViewById(R.id.view_down_long);

            holder.sales_promotion_card = (LinearLayout) contentView.findViewById(R.id.sales_promotion_card);
            holder.image1 = (ImageView) contentView.findViewById(R.id.image1);
            holder.tv_card_name_1 = (TextView) contentView.findViewById(R.id.tv_card_name_1);
            holder.tv_promotion_price = (TextView) contentView.findViewById(R.id.tv_promotion_price);
            holder.tv_original_price = (TextView) contentView.findViewById(R.id.tv_original_price);
            holder.bt_now_buy = (Button) contentView.findViewById(R.id.bt_now_buy);

            holder.original_price_card = (LinearLayout) contentView.findViewById(R.id.original_price_card);
            holder.image2 = (ImageView) contentView.findViewById(R.id.image2);
            holder.tv_card_name_2 = (TextView) contentView.findViewById(R.id.tv_card_name_2);
            holder.tv_price = (TextView) contentView.findViewById(R.id.tv_price);
            holder.bt_buy = (Button) contentView.findViewById(R.id.bt_buy);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Final so the click listeners can capture it. Each bind sets new listeners, so a recycled
        // row never opens the package it showed before.
        final NowHaveSetMealList.PackageType info = data[position];
        // For example, originalPrice "39.9" selects the promotion card, while "0" or "0.00"
        // selects the plain card, because both parse to 0.
        if (!Commons.isNull(info.originalPrice) && 0 != Double.parseDouble(info.originalPrice)) {
            // Each branch shows its own card and hides the other, so a recycled row shows one.
            holder.sales_promotion_card.setVisibility(View.VISIBLE);
            holder.original_price_card.setVisibility(View.GONE);
            holder.tv_card_name_1.setText(info.packName);
            holder.tv_promotion_price.setText("¥" + info.packPrice);
            // Renders the localized original-price label followed by the price, for example the
            // label, then " ¥39.9".
            holder.tv_original_price.setText(context.getResources().getString(R.string.original_price) + " ¥" + info.originalPrice);
            // Strike-through is added to the paint flags the price already has.
            holder.tv_original_price.getPaint().setFlags(holder.tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.bt_now_buy.setText(R.string.now_grab);
            holder.view_up_short.setVisibility(View.VISIBLE);
            // Only package codes t01 to t03 have an icon. Any other code shows none.
            if ("t01".equals(info.packCode)) {
                holder.image1.setImageResource(R.drawable.ic_buy_t001);
            } else if ("t02".equals(info.packCode)) {
                holder.image1.setImageResource(R.drawable.ic_buy_t002);
            } else if ("t03".equals(info.packCode)) {
                holder.image1.setImageResource(R.drawable.ic_buy_t003);
            } else {
                // Clears the icon so a recycled row does not keep an icon from an earlier package.
                holder.image1.setImageDrawable(null);
            }
            holder.bt_now_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("pageMark", "buy");
                    intent.putExtra("PackageType", info);
                    context.startActivity(intent);
                }
            });
        } else {
            // Plain card branch: it shows only the name and packPrice, with no original price and
            // no strike-through.
            holder.original_price_card.setVisibility(View.VISIBLE);
            holder.sales_promotion_card.setVisibility(View.GONE);
            holder.tv_card_name_2.setText(info.packName);
            holder.tv_price.setText("¥" + info.packPrice);
            holder.bt_buy.setText(R.string.buy);
            if ("t01".equals(info.packCode)) {
                holder.image2.setImageResource(R.drawable.ic_buy_t001);
            } else if ("t02".equals(info.packCode)) {
                holder.image2.setImageResource(R.drawable.ic_buy_t002);
            } else if ("t03".equals(info.packCode)) {
                holder.image2.setImageResource(R.drawable.ic_buy_t003);
            } else {
                // As in the promotion branch, an unknown package code clears any icon left from
                // reuse.
                holder.image2.setImageDrawable(null);
            }
            holder.bt_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("pageMark", "buy");
                    intent.putExtra("PackageType", info);
                    context.startActivity(intent);
                }
            });
        }
        // Dividers start as the layout has them, then the first row gets the top one and the last
        // row the long bottom one; a single item gets both.
        holder.view_top.setVisibility(View.GONE);
        holder.view_down_long.setVisibility(View.GONE);
        holder.view_down_short.setVisibility(View.VISIBLE);
        holder.view_up_short.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.view_top.setVisibility(View.VISIBLE);
        }
        // For example, with three items only position 2 matches. INVISIBLE hides the short
        // dividers but keeps their space, unlike GONE.
        if (position == data.length - 1) {
            holder.view_down_long.setVisibility(View.VISIBLE);
            holder.view_down_short.setVisibility(View.INVISIBLE);
            holder.view_up_short.setVisibility(View.INVISIBLE);
        }
        return contentView;
    }

    /**
     * Holds the views of both cards, because every row layout contains both and the binding code
     * switches between them.
     */
    private class ViewHolder {

        View view_top, view_down_long, view_down_short, view_up_short;
        LinearLayout sales_promotion_card, original_price_card;
        ImageView image1, image2;
        TextView tv_card_name_1, tv_promotion_price, tv_original_price, tv_card_name_2, tv_price;
        Button bt_now_buy, bt_buy;
    }
}
