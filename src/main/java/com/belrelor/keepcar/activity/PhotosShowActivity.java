/*
 * Shows an order's before or after photos in a swipeable full-screen pager. The "mark" extra
 * selects which URL list of the order is used, and SamplePagerAdapter loads the images through the
 * BitmapUtils from BitmapHelper. The pager is built in code and set as the whole content view.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.belrelor.keepcar.adapter.SamplePagerAdapter;
import com.belrelor.keepcar.model.OrderInfoMsg;
import com.belrelor.keepcar.photoview.HackyViewPager;
import com.belrelor.keepcar.utils.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PhotosShowActivity extends BaseActivity {
	
	private ViewPager mViewPager;
	private BitmapUtils bitmapUtils;
	private OrderInfoMsg orderInfo;
	private List<String> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils=BitmapHelper.getBitmap(this);
		orderInfo = (OrderInfoMsg) getIntent().getSerializableExtra("OrderInfoMsg");
		String mark=getIntent().getStringExtra("mark");
		// Any mark other than "before" or "after" leaves data null, and null is passed to the
		// adapter as it is.
		if("before".equals(mark)){
			data=orderInfo.beforeList;
		}else if("after".equals(mark)){
			data=orderInfo.afterList;
		}
		mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);

		mViewPager.setAdapter(new SamplePagerAdapter(data,bitmapUtils));
	}
	
}
