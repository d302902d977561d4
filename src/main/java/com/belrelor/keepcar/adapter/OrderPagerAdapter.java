/*
 * Passes the order tabs' views to NewsAdapter, which does all paging.
 */
package com.belrelor.keepcar.adapter;

import android.view.View;

import java.util.List;

/**
 * 订单页三个标签页的适配器
 */
public class OrderPagerAdapter extends NewsAdapter {

	public OrderPagerAdapter(List<View> views) {
		super(views);
	}
}
