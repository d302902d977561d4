/*
 * Creates an order for a chosen package and shows it ready for payment. The server is sent the
 * stored customer id and the package id, and the returned order id is shown with the package name,
 * image and price. onCreate binds the views in init, reads the PackageType extra, shows a progress
 * dialog and calls httpData. The request callback keeps the parsed BuyPackagePID in a field, so
 * the pay button can later hand its pid to WXPay. Any result other than a valid response with
 * returnCode "1" shows a toast and closes the screen.
 */
package com.belrelor.keepcar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.BuyPackagePID;
import com.belrelor.keepcar.model.NowHaveSetMealList;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.DialogManager;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.utils.WXPay;
import com.belrelor.keepcar.webapi.WebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {

	private ImageView image;
	private TextView tv_card_name;
	private TextView tv_number;
	private TextView tv_count;
	private int count = 1;
	private TextView tv_total_price;
	private NowHaveSetMealList.PackageType packageTypeInfo;
	private TextView real_payment;
	private TextView tv_buy_wait_pay;
    private LinearLayout ll_sales_promotion_payment;
    private TextView order_pay_remind;
    private LinearLayout ll_order_details;
    private Button bt;
    private LinearLayout ll_original_total_price;
    private DialogManager dialogManager;
    private BuyPackagePID buyPackagePID;
    private String pageMark;
    private RelativeLayout voucher;
    private String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_order_details);
    	init();
    	// The intent extras are read after init but before httpData, because httpData reads
    	// packageTypeInfo.packId; without a "PackageType" extra, the request cannot be built.
    	pageMark=getIntent().getStringExtra("pageMark");
    	packageTypeInfo=(NowHaveSetMealList.PackageType) getIntent().getSerializableExtra("PackageType");
    	// This dialog is removed by removeDialog in both request callbacks, whatever the result.
    	showProgressDialog(R.string.loading);
    	httpData();
    	
    }
	/**
	 * 加载已经支付的订单信息
	 */
	private void loadOrderInfo() {
		// packCode picks one of three drawables; any other code, or a null one, leaves the image
		// set in the layout.
		if("t01".equals(packageTypeInfo.packCode)){
			image.setImageResource(R.drawable.ic_buy_t001);
		}else if("t02".equals(packageTypeInfo.packCode)){
			image.setImageResource(R.drawable.ic_buy_t002);
		}else if("t03".equals(packageTypeInfo.packCode)){
			image.setImageResource(R.drawable.ic_buy_t003);
		}
		
		// In the paid layout, the pending label, the promotion row and the pay reminder are
		// hidden, and the package price is shown as the total.
		tv_buy_wait_pay.setVisibility(View.INVISIBLE);
		tv_card_name.setText(packageTypeInfo.packName);
		tv_number.setText(buyPackagePID.pid);
		ll_sales_promotion_payment.setVisibility(View.GONE);
		order_pay_remind.setVisibility(View.INVISIBLE);
		tv_total_price.setText(packageTypeInfo.packPrice);
		ll_order_details.setVisibility(View.VISIBLE);
		bt.setBackgroundColor(getResources().getColor(R.color.title_bg));
		dialogManager.removeDialog();
	}

	/**
	 * 加载没有支付的订单详情信息
	 */
	private void loadNoPayOrderInfo() {
		if("t01".equals(packageTypeInfo.packCode)){
			image.setImageResource(R.drawable.ic_buy_t001);
		}else if("t02".equals(packageTypeInfo.packCode)){
			image.setImageResource(R.drawable.ic_buy_t002);
		}else if("t03".equals(packageTypeInfo.packCode)){
			image.setImageResource(R.drawable.ic_buy_t003);
		}
		
		tv_card_name.setText(packageTypeInfo.packName);
		tv_number.setText(buyPackagePID.pid);
		// The price string is shown as received with the currency symbol in front, so a packPrice
		// of "99" is shown as that symbol followed by 99.
		real_payment.setText(getString(R.string.yuan_symbol)+packageTypeInfo.packPrice);
		// Unpaid orders show only the amount to pay, so the original-total row is hidden and the
		// button is relabelled for payment.
		ll_original_total_price.setVisibility(View.GONE);
		bt.setText(R.string.wechat_pay);
		ll_order_details.setVisibility(View.VISIBLE);
	}
	/**
	 * 根据套餐信息去购买套餐和查询订单接口
	 */
	private void httpData() {
		// The full endpoint is the portal base URL with the buy-and-query path appended, joined
		// with no separator added.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.HAVE_SET_MEAL_BUY_AND_QUERY);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("custId", AppSettings.get(this,"custId"));
		params.addBodyParameter("packId", packageTypeInfo.packId);
		// The type field carries WebApi.PARAMS_BUY for this combined endpoint.
		params.addBodyParameter("type",WebApi.PARAMS_BUY);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog is dismissed before the toast and finish, so it is not left
						// showing over a closing activity.
						removeDialog();
						ToastUtils.showToast(
								OrderDetailsActivity.this, R.string.failed);
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						removeDialog();
						// isValidJSON is checked before Gson parses the body; a body that is not
						// JSON is handled as a failure.
						if(Commons.isValidJSON(responseInfo.result)){
							buyPackagePID=new Gson().fromJson(responseInfo.result, BuyPackagePID.class);
							
							// Only returnCode "1" counts as success; any other value, null
							// included, shows the server's returnMsg and closes the screen.
							if("1".equals(buyPackagePID.returnCode)){//获取PID成功
								loadNoPayOrderInfo();
							}else{
								ToastUtils.showToast(
										OrderDetailsActivity.this, buyPackagePID.returnMsg);
								finish();
							}
						}else{
							ToastUtils.showToast(
									OrderDetailsActivity.this, R.string.failed);
						finish();
						}
					}
				});

	}

	/**
	 * Looks up every view once. It hides the voucher row for all orders and sends clicks on both
	 * the back button and the pay button to this activity's onClick.
	 */
	private void init() {
		TextView back = (TextView) findViewById(R.id.left_button);
		TextView title = (TextView) findViewById(R.id.title_text);
		ll_order_details = (LinearLayout) findViewById(R.id.ll_order_details);
		tv_buy_wait_pay = (TextView) findViewById(R.id.tv_buy_wait_pay);
		image = (ImageView) findViewById(R.id.image);
		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_count = (TextView) findViewById(R.id.tv_count);
		real_payment = (TextView) findViewById(R.id.real_payment);
		ll_sales_promotion_payment = (LinearLayout) findViewById(R.id.ll_sales_promotion_payment);
		order_pay_remind = (TextView) findViewById(R.id.order_pay_remind);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		bt = (Button) findViewById(R.id.bt);
		ll_original_total_price = (LinearLayout) findViewById(R.id.ll_original_total_price);
		voucher = (RelativeLayout) findViewById(R.id.voucher);
		voucher.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.order_details));

		back.setOnClickListener(this);
		bt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		// buyPackagePID.pid is read directly; every outcome of the buy request but success closes
		// the screen.
		case R.id.bt:
			WXPay wxpay = new WXPay(this);
			// The pay mark "package" and the package-pay URL go to WXPay together with the order
			// pid from the buy response.
			wxpay.setPayMark("package");
			wxpay.setPid(buyPackagePID.pid);
			wxpay.setUrl(String.format("%s%s", WebApi.getWebApiPortalUrl(),
					WebApi.WEBCHAT_PAY_PACK));
			wxpay.pay();
			break;
		}
	}

}
