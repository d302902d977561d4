/*
 * Lists the customer's vouchers for a service code taken from the intent, and redeems
 * six-character exchange codes. onCreate loads the list at once, and a successful exchange reloads
 * it with the same serCode. Opened with pageMark "voucher", the list is for viewing only.
 * Otherwise, tapping a voucher looks for a combo matching serCode and returns its id, name and
 * money to the caller with RESULT_OK. Both requests post custId from AppSettings, parse JSON with
 * Gson and remove the progress dialog at the start of each callback.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.MyVoucherAdapter;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.ComboInfo;
import com.belrelor.keepcar.model.Vouchers;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.HttpResult;
import com.belrelor.keepcar.webapi.responses.VoucherResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MyVoucherActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title, back, noVoucher;
	private ListView list_card;
	private EditText inputCode;
	private Button exchange;
	private String url;
	private MyVoucherAdapter adapter;
	/**
	 * Vouchers currently shown; replaced on each successful load and indexed by list position in
	 * onItemClick.
	 */
	private List<Vouchers> data;
	/**
	 * Service code from the launching intent; sent with every list request and matched against
	 * combos on item click.
	 */
	private String serCode;
	private String pageMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_voucher);
		title = (TextView) findViewById(R.id.title_text);
		back = (TextView) findViewById(R.id.left_button);
		noVoucher = (TextView) findViewById(R.id.no_voucher);
		inputCode = (EditText) findViewById(R.id.input_code);
		exchange = (Button) findViewById(R.id.bt_exchange);
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.title_voucher);

		list_card = (ListView) findViewById(R.id.list_card);
		pageMark = getIntent().getStringExtra("pageMark");
		// In "voucher" mode items are not clickable, so the screen never returns a result.
		if (!"voucher".equals(pageMark)) {
			list_card.setOnItemClickListener(this);
		}
		exchange.setOnClickListener(this);
		back.setOnClickListener(this);
		data = new ArrayList<Vouchers>();
		serCode = getIntent().getStringExtra("serCode");
		showProgressDialog(R.string.loading);
		getVouchersInfo(serCode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.bt_exchange:
			// The trimmed code must be non-empty and exactly 6 characters. For example, " AB12CD "
			// trims to 6 and is sent as "AB12CD", while "AB12" only shows the error toast.
			if (TextUtils.isEmpty(inputCode.getText().toString().trim())) {
				Toast.makeText(MyVoucherActivity.this, R.string.input_code, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (inputCode.getText().toString().trim().length()!=6) {
					Toast.makeText(MyVoucherActivity.this, R.string.error_input_code, Toast.LENGTH_SHORT)
					.show();	
				}else {
					// The exchange button stays unclickable until a callback re-enables it, so the
					// same code is not posted again while a request is pending.
					exchange.setClickable(false);
					showProgressDialog(R.string.loading);
					getVoucher(inputCode.getText().toString().trim());
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 兑换优惠券
	 * 
	 * @param discountCode
	 *            兑换码
	 */
	private void getVoucher(String discountCode) {
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.CODE);
		String custId = AppSettings.get(this, "custId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("discountCode", discountCode);
		params.addBodyParameter("custId", custId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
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
						exchange.setClickable(true);
						AppProfile.developmentLog("exception: \n" + e);
						Toast.makeText(getApplicationContext(),
								R.string.failed, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						removeDialog();
						String result = info.result;
						// A non-JSON body counts as a failed exchange and re-enables the button.
						if (!Commons.isValidJSON(result)) {
							exchange.setClickable(true);
							ToastUtils.showToast(MyVoucherActivity.this,
									R.string.exchange_failed);
						} else {
							Gson gson = new Gson();
							HttpResult httpResult = gson.fromJson(result,
									HttpResult.class);
							// returnCode 1 means redeemed, and the list is reloaded; any other
							// code shows the server's returnMsg.
							if (Integer.valueOf(httpResult.returnCode) == 1) {
								exchange.setClickable(true);
								showProgressDialog(R.string.loading);
								// After a successful exchange the list is reloaded with the
								// screen's serCode.
								getVouchersInfo(serCode);
								Toast.makeText(getApplicationContext(),
										R.string.exchange_success, Toast.LENGTH_SHORT).show();
							} else {
								exchange.setClickable(true);
								ToastUtils.showToast(MyVoucherActivity.this,
										httpResult.returnMsg);
							}
						}
					}
				});
	}

	/**
	 * 请求我的代金券数据,并显示在LISTVIEW
	 * 
	 * @param serCode
	 *            服务CODE
	 */
	private void getVouchersInfo(String serCode) {
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.VOUCHER);
		String custId = AppSettings.get(this, "custId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("serCode", serCode);
		params.addBodyParameter("custId", custId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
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
						Toast.makeText(getApplicationContext(),
								R.string.failed, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						removeDialog();
						String result = info.result;
						// A null or non-JSON body removes the progress dialog and shows nothing
						// else.
						if (result != null) {
							if (Commons.isValidJSON(result)) {
								Gson gson = new Gson();
								VoucherResult httpResult = gson.fromJson(
										result, VoucherResult.class);
								if (Integer.valueOf(httpResult.returnCode) == 1) {
									// The server list replaces data, so list positions match the
									// new adapter.
									data = httpResult.list;
									// An empty list shows the no-voucher text; the no-match toast
									// appears only when the screen is in selection mode.
									if (data.size() > 0) {
										noVoucher.setVisibility(View.GONE);
										adapter = new MyVoucherAdapter(
												getApplicationContext(), data);
										list_card.setAdapter(adapter);

									} else {
										// 无匹配代金券
										if (!"voucher".equals(pageMark)) {
											Toast.makeText(
													getApplicationContext(),
													R.string.no_match_voucher, Toast.LENGTH_SHORT)
													.show();
										}
										noVoucher.setVisibility(View.VISIBLE);
									}
								} else {
									// A returnCode other than 1 shows returnMsg and leaves the
									// current list as it was.
									Toast.makeText(getApplicationContext(),
											httpResult.returnMsg, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Only the first combo whose serCode equals the screen's serCode is returned. For example,
		// combos with codes A and B on a screen opened with B return B's id, serName and
		// enableMoney.
		Vouchers vouchers = data.get(position);
		boolean matched = false;
		for (ComboInfo comboInfo : vouchers.comboInfo) {
			if (comboInfo.serCode.equals(serCode)) {
				Intent intent = new Intent();
				intent.putExtra("voucherId", comboInfo.id);
				intent.putExtra("serName", comboInfo.serName);
				intent.putExtra("money", comboInfo.enableMoney);
				setResult(RESULT_OK, intent);
				finish();
				matched = true;
				break;
			}
		}
		// When no combo matches, a toast is shown and the screen stays open.
		if (!matched) {
			Toast.makeText(MyVoucherActivity.this, R.string.no_match, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
