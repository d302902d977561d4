/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the position's view to the
 * container and returns that view as the page key. destroyItem removes it, and isViewFromObject
 * compares by identity.
 */
package com.belrelor.keepcar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页新闻图片的适配器,也是其他按页显示一组View的适配器的基类
 */
public class NewsAdapter extends PagerAdapter {

	private List<? extends View> views;

	public NewsAdapter(List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
