/*
 * Lists the packages the customer can buy. onCreate puts up a progress dialog that can't be
 * cancelled and posts to the portal's package-query endpoint. The xUtils callback removes the
 * dialog on every outcome. A JSON reply is parsed with Gson into NowHaveSetMealList, and its list
 * goes to a BuyAdapter on the ListView. A failure, a null body or a non-JSON body shows a short
 * "failed" toast and leaves the list empty.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.BuyAdapter;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.NowHaveSetMealList;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 购买套餐
 */
public class BuyActivity extends BaseActivity {
	private TextView title, back;
	private ListView buyList;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		buyList = (ListView) findViewById(R.id.buy_list);
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.pay_set_meal);
		back.setOnClickListener(this);

		// The dialog must be up before the request starts, because both callbacks remove it.
		showProgressDialog(R.string.loading);
		getPackages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 请求当前可购买的套餐,并显示在LISTVIEW
	 */
	private void getPackages() {
		// Rebuilt on each call from the portal base URL and the endpoint path, and kept in the
		// field so onStart can log it.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.HAVE_SET_MEAL_QUERY);
		HttpUtils httpUtils = new HttpUtils();
		// Posted with null request params, so the body carries nothing from the app.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						AppProfile.developmentLog("Exec http post request: %s",
								url);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						removeDialog();
						AppProfile.developmentLog("exception: \n" + e);
						Toast.makeText(BuyActivity.this, R.string.failed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						removeDialog();
						String result = info.result;
						// Null or non-JSON bodies go to the failed toast instead of reaching Gson,
						// which throws on malformed text.
						if (result != null && Commons.isValidJSON(result)) {
							NowHaveSetMealList setMealList = new Gson().fromJson(
									result, NowHaveSetMealList.class);
							buyList.setAdapter(new BuyAdapter(BuyActivity.this,
									setMealList.list));
						} else {
							Toast.makeText(BuyActivity.this, R.string.failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
