package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelor.keepcar.R;
import com.belrelor.keepcar.listener.IndexListener;
import com.belrelor.keepcar.model.CarBrand;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CarBrandAdapter extends BaseAdapter implements IndexListener {

    private final LayoutInflater inflate;
    private     List<CarBrand> brandNames = null;
    private Context context;
    /**
     * Maps each section's first character to the position of its first brand. Only the first
     * occurrence is kept.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();

    public CarBrandAdapter(Context context, List<CarBrand> brandNames) {
        this.brandNames = brandNames;
        this.context = context;

        inflate = LayoutInflater.from(context);
        // For example, ids "a1", "a2", "b1" give A→0 and B→2. Brands with a null or empty id are
        // skipped and add no section.
        for(int i=0; i < brandNames.size(); i++) {
            CarBrand brand = brandNames.get(i);
            String brandId = brand.getId();
            if(brandId == null || "".equals(brandId)) {
                continue;
            }
            String section = brandId.toUpperCase(Locale.CHINESE).substring(0,1);
            if(!this.indexMap.containsKey(section)) {
                this.indexMap.put(section, i);
            }
        }
    }

    @Override
    public int getCount() {
        return brandNames.size();
    }

    @Override
    public Object getItem(int position) {
        return brandNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Equal ids produce equal item ids, because the value is the id string's hash.
        return brandNames.get(position).getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(null == convertView) {
            convertView = inflate.inflate(R.layout.adapter_brand, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.section = (TextView) convertView.findViewById(R.id.section);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBrand brand = brandNames.get(position);
        holder.name.setText(brand.getName());
        String id = brand.getId();
        // Unlike the constructor, this reads the first character without a check, so every
        // displayed brand needs a non-empty id.
        char idFirstChar = id.toUpperCase(Locale.CHINESE).charAt(0);
        // Row 0 always shows the fixed "#" label, whatever its letter. That letter's section still
        // maps to 0 in indexMap.
        if(position == 0) {
            // First item
            setIndex(holder.section, "#");
        } else {
            String preLabel = brandNames.get(position - 1).getId();
            char preFirstChar = preLabel.toUpperCase(Locale.CHINESE).charAt(0);
            if(idFirstChar != preFirstChar) {
                setIndex(holder.section, String.valueOf(idFirstChar));
            } else {
                // Set explicitly because a recycled row may still show a header from an earlier
                // position.
                holder.section.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void setIndex(TextView section, String index) {
        section.setVisibility(View.VISIBLE);
        if("#".equals(index)) {
            section.setText("常见品牌");
        } else {
            section.setText(index);
        }
    }

    @Override
    public int getStartPositionOfSection(String section) {
        // Returns -1 when no brand starts with the requested section character.
        return indexMap.containsKey(section) ?
                indexMap.get(section) : -1;
    }

    static class ViewHolder {
        TextView section;
        TextView name;
    }

}
