/*
 * Builds one ImageView per page, made fresh in instantiateItem and loaded through the given
 * BitmapUtils from the string at that position. It is added to the container at MATCH_PARENT in
 * both directions. destroyItem removes the object it was given, which is that ImageView, so no
 * view is kept between visits.
 */
package com.belrelor.keepcar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 全屏查看订单照片的适配器,每页一张图片
 */
public class SamplePagerAdapter extends PagerAdapter {

	private List<String> data;
	private BitmapUtils bitmapUtils;

	public SamplePagerAdapter(List<String> data, BitmapUtils bitmapUtils) {
		this.data = data;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		bitmapUtils.display(imageView, data.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
