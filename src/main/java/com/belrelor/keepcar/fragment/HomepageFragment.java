/*
 * Drives the home screen: onCreateView inflates the layout, binds the views, gives the news
 * ViewPager its adapter, then starts two asynchronous POST requests through xUtils HttpUtils and
 * returns the view before either reply arrives. The last-days request runs only when a custId is
 * stored and fills the reminder bar; the weather request always runs and fills the date,
 * temperature and weather labels, falling back to the device date when it fails. Both requests
 * write the shared url field, and each onStart callback logs whatever that field holds at the
 * moment it runs. Tapping the car image opens ordering, or the login screen when nobody is logged
 * in.
 */
package com.belrelor.keepcar.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.activity.AddOrderActivity;
import com.belrelor.keepcar.activity.LoginActivity;
import com.belrelor.keepcar.adapter.NewsAdapter;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.CheckLogin;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.LastDaysResult;
import com.belrelor.keepcar.webapi.responses.WeatherResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HomepageFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnTouchListener,
		View.OnClickListener {

	private ViewPager newsViewPager;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ImageView keepcar;
	private TextView date, degree, lastDays;
	private TextView weather;
	private ImageView refresh;
	private LinearLayout remind;

	// 切换当前显示的图片
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Cleared by onTouch while a finger is down or moving, and set again on release or on any
	 * other action.
	 */
	private boolean isContinue = true;

	private String url;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so each
	 * message moves the news pager, on that thread, to the page index carried in msg.what.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			newsViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against container without attaching, since the framework attaches a Fragment's
		// returned view itself.
		View view = inflater.inflate(R.layout.fragment_homepage, container, false);
		initViewPager(view);
		// The reminder needs a customer id, so with no stored custId the reminder bar keeps its
		// layout state and only the weather is requested.
		String custId = AppSettings.get(getActivity(), "custId");
		if (!TextUtils.isEmpty(custId)) {
			getLastDays(custId);
		}
		getWeatherInfo();
		return view;
	}

	/**
	 * 初始化Views等UI
	 */
	private void initViewPager(View v) {
		keepcar = (ImageView) v.findViewById(R.id.keepcar);
		keepcar.setOnClickListener(this);
		date = (TextView) v.findViewById(R.id.date);
		degree = (TextView) v.findViewById(R.id.degree);
		lastDays = (TextView) v.findViewById(R.id.remind_user);
		weather = (TextView) v.findViewById(R.id.weather);
		remind = (LinearLayout) v.findViewById(R.id.remind);
		refresh = (ImageView) v.findViewById(R.id.refresh);
		// The refresh icon starts hidden, and nothing in this class shows it again.
		refresh.setVisibility(View.GONE);
		newsViewPager = (ViewPager) v.findViewById(R.id.news_viewpager);
		ViewGroup group = (ViewGroup) v.findViewById(R.id.viewgroup);

		List<View> newsPictures = new ArrayList<View>();

		// 添加图片设置到Viewpager中
		ImageView news1 = new ImageView(getActivity());
		news1.setBackgroundResource(R.drawable.a);
		newsPictures.add(news1);

		ImageView news2 = new ImageView(getActivity());
		news2.setBackgroundResource(R.drawable.a);

		ImageView news3 = new ImageView(getActivity());
		news3.setBackgroundResource(R.drawable.a);

		// The adapter is built from newsPictures, which at this point holds the single page news1.
		newsViewPager.setAdapter(new NewsAdapter(newsPictures));

	}

	/**
	 * 选择哪个
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-4);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 触摸时按下的点
	 **/
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isContinue = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isContinue = false;
			break;
		case MotionEvent.ACTION_UP:
			isContinue = true;
			break;
		default:
			isContinue = true;
			break;
		}
		// Returning false leaves the event to the view's own handling; only the isContinue flag
		// changes here.
		return false;
	}

	public void onPageScrollStateChanged(int state) {
		// ViewPager的状态改变时调用此方法 1:滑动中 2:滑动后 0:未滑动
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 滑动过程中，实时调用该方法
	}

	// 换页时
	public void onPageSelected(int currentIndex) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keepcar:
			Intent intent;
			// Ordering needs a logged-in user; otherwise LoginActivity is opened with pageMark set
			// to home.
			if (!CheckLogin.isLogin(getActivity())) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("pageMark", "home");
			} else {
				intent = new Intent(getActivity(), AddOrderActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求患车日
	 */
	private void getLastDays(String custId) {
		// The endpoint is the portal base URL followed by the LASTDAYS path, and the custId
		// travels as a form body field.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.LASTDAYS);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("custId", custId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				AppProfile.developmentLog("Exec http post request: %s", url);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are only logged, so the reminder bar keeps whatever state it already
				// had.
				AppProfile.developmentLog("exception: \n" + error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply after the fragment has left its activity has nothing to show on.
				if (!isAdded()) {
					return;
				}
				String dateNotification = getResources().getString(R.string.date_notification);
				String jsonStr = responseInfo.result;
				// A null or malformed body leaves every view unchanged.
				if (jsonStr != null && Commons.isValidJSON(jsonStr)) {
					Gson gson = new Gson();
					LastDaysResult httpResult = gson.fromJson(jsonStr, LastDaysResult.class);
					// Here success is returnCode 1, parsed as an integer, so the code has to be a
					// decimal string; any other code hides the reminder bar.
					if (Integer.valueOf(httpResult.returnCode) == 1) {
						// days is compared as a string: 0 shows the cleaned-car text, and only for
						// a logged-in user; -1 hides the bar; any other value is treated as a day
						// count.
						if (httpResult.days.equals("0")) {// 已洗车
							if (CheckLogin.isLogin(getActivity())) {// 判断是否已注册，未注册不显示提醒框
								remind.setVisibility(View.VISIBLE);
								lastDays.setText(R.string.cleaned_car);
							}
						} else if (httpResult.days.equals("-1")) {
							remind.setVisibility(View.GONE);
						} else {
							remind.setVisibility(View.VISIBLE);
							// The count is spliced in after the first two characters of
							// date_notification, so for a template ABCDE and days 3 the label
							// reads AB3CDE.
							lastDays.setText(String.format("%s%s%s",dateNotification.substring(0, 2),httpResult.days,dateNotification.substring(2)));
						}
					} else {
						remind.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 请求天气
	 */
	private void getWeatherInfo() {
		// Same base URL with the WEATHER path, posted with no parameters.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.WEATHER);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				AppProfile.developmentLog("Exec http post request: %s", url);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AppProfile.developmentLog("exception: \n" + error);
				// The failure is logged even when the fragment is detached, but the views and the
				// toast are used only while it is added.
				if (!isAdded()) {
					return;
				}
				// Fallback label: the device's date and weekday for the current time, joined by
				// two spaces.
				date.setText(DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_DATE)
						+ "  "
						+ DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY));
				Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				// isAdded is checked before parsing, so a reply that arrives after the fragment
				// has left its activity is dropped.
				if (isAdded() && jsonStr != null && Commons.isValidJSON(jsonStr)) {
					Gson gson = new Gson();
					WeatherResult httpResult = gson.fromJson(jsonStr, WeatherResult.class);
					// Unlike the last-days call, success here is returnCode 0, compared as a
					// string.
					if (httpResult.returnCode.equals("0")) {
						// Only the first nine characters of the server's date are shown.
						date.setText(httpResult.result.date.substring(0, 9));
						degree.setText(httpResult.result.temperature);
						weather.setText(httpResult.result.weather);
					} else {
						date.setText(DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE)
								+ "  "
								+ DateUtils.formatDateTime(getActivity(),
										System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY));
						// The toast shows the server's code and message joined by a colon and a
						// space.
						Toast.makeText(getActivity(), httpResult.returnCode + ": " + httpResult.returnMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
