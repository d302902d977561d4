/*
 * Hands the welcome images to NewsAdapter, which adds and removes them as pages.
 */
package com.belrelor.keepcar.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 欢迎页的图片适配器
 */
public class WelcomeAdapter extends NewsAdapter {

	public WelcomeAdapter(List<ImageView> lists) {
		super(lists);
	}
}
