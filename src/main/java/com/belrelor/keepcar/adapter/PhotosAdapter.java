/*
 * Shows a list of image sources as ImageViews, loading each through the BitmapUtils instance
 * passed in by the caller. Rows come from adapter_photos and are reused through the ViewHolder
 * kept in the view tag.
 */
package com.belrelor.keepcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrelor.keepcar.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 洗车前后照片的适配器
 */
public class PhotosAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private BitmapUtils bitmapUtils;

	public PhotosAdapter(Context context, List<String> data,
			BitmapUtils bitmapUtils) {
		this.context = context;
		this.data = data;
		this.bitmapUtils = bitmapUtils;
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
			convertView = View.inflate(context, R.layout.adapter_photos, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, recycled rows included, so each row is loaded again for its
		// current position.
		bitmapUtils.display(holder.image, data.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
