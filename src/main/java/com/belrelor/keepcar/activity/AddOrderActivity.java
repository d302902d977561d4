/*
 * Builds and submits a car-service order. The form gathers address, phone, car, appointment
 * window, service item and an optional voucher or card package, mostly from values other screens
 * store in AppSettings, and posts them to the order endpoint. Sub-screens opened for result report
 * back through onActivityResult, which fills the fields and recomputes the amount to pay. The
 * appointment picker fetches server time first, then offers three day labels and half-hour start
 * slots, and the chosen start rebuilds the list of end times. Submitting runs checkData, gets a
 * payment mode, sends the order, and then either requests WeChat prepay data or returns to the
 * home screen. Shared fields such as payMode, money, voucherId, dateStr, beginDateStr and
 * endDateStr carry state between these steps, so getParams only gives a full request after they
 * are set.
 */
package com.belrelor.keepcar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.utils.ToastUtils;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.AddOrderResult;
import com.belrelor.keepcar.webapi.responses.PayResult;
import com.belrelor.keepcar.webapi.responses.ServerDateResult;
import com.belrelor.keepcar.webapi.responses.VoucherResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Acts as click listener for form rows and dialog buttons and as change and click listener for the
 * three appointment wheels, so one onClick switch and the two wheel callbacks receive every
 * interaction.
 */
public class AddOrderActivity extends BaseActivity implements
		OnWheelChangedListener, OnWheelClickedListener {

	/**
	 * 初始化控件
	 */
	private TextView title, back, help, addressText, phoneText, needPay,
			text07, text08;
	/**
	 * Copies of the stored address and phone, last read by setTextOnView; getParams sends these
	 * copies, not the text of the views.
	 */
	private String addressStr, phone;
	private ImageView image01, image02, image03, image04, image05, image06,
			image07;
	private EditText tv_car_info, appointmentEdit, serviceItemEdit, voucherEdit,
			countCardPackageEdit,dispathWorker;
	private RelativeLayout address, carInfo, appointment, serviceItem, voucher;
	private LinearLayout countCardPackage;
	private Button submitOrder, confirm, cancel;
	private TextView payCoupon, payBalance, payTaobao, payWebchat, payCash,
			payExperienceCard, payOffline;// 支付方式
	private TextView payCancel;// 支付方式取消按键
	private RelativeLayout setMeal;// 套餐支付
	private ToggleButton toggleSetMeal;// 套餐支付切换按键
	private TextView setMealName;// 套餐服务项目名称
	private TextView text, right_confirm;// 预约对话框
	private WheelView timeStart, timeEnd, day;
	private String[] dataTimeEnd, dataDay, dataTimeStart;
	/**
	 * Read by sendOrder, getParams and the order success callback to decide what follows the
	 * order. It is never reset, so it keeps its last value between attempts.
	 */
	private int payMode = 0;// 支付方式 9=微信支付 8=现金支付 6=体验卡支付 48=套餐支付
	/**
	 * Server time as a Date, written by updateTimeStart only when the day wheel is on item 0, and
	 * later passed to calendar.setTime by updateTimeEnd.
	 */
	private Date date;
	private Calendar calendar;
	/**
	 * beginDateStr and endDateStr hold the chosen slot labels and dateStr the yyyy-MM-dd day; the
	 * appointment confirm sets them and getParams turns them into epoch seconds. Each request
	 * method overwrites url, and its onStart log reads it back.
	 */
	private String beginDateStr, endDateStr, serverTime, appointmentTime, dateStr,
			url;
	/**
	 * Position returned by ServiceItemActivity and handed back to it on the next visit; "-1" is
	 * sent instead when nothing has been stored.
	 */
	private String selectedServiceItemPosition;
	// 预约金额
	private String money;
	// 优惠券或套餐Id
	private String voucherId;

	/**
	 * 调用微信支付
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Order matters: initView must bind the views before setTextOnView writes to them, and the
	 * WeChat app id is registered before any payment can reach msgApi.sendReq. The voucher query
	 * with an empty service code only sets the can_use_voucher hint.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order);
		initView();
		setTextOnView();
		msgApi.registerApp("YOUR_WX_APP_ID");

		showProgressDialog(R.string.loading);
		getVouchersInfo("");

	}

	/**
	 * The address screens are launched with startActivity, not for result, so the stored address,
	 * phone and car are read again from AppSettings whenever a new intent arrives.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setTextOnView();

	}

	/**
	 * A field is written only when its setting is non-empty, so an empty setting leaves any
	 * earlier text in place. The car line needs all three settings: plate, colour and model give
	 * "plate-colour-model", and image02 is then made INVISIBLE rather than GONE.
	 */
	private void setTextOnView() {
		// 初始化地址
		addressStr = AppSettings.get(this, "address");
		if (!TextUtils.isEmpty(addressStr)) {
			image01.setVisibility(View.GONE);
			addressText.setText(addressStr);
		}
		// 初始化联系方式
		phone = AppSettings.get(this, "mobile");
		if (!TextUtils.isEmpty(phone)) {
			image05.setVisibility(View.GONE);
			phoneText.setText(phone);
		}
		// 初始化车辆信息
		String plateNumber = AppSettings.get(this, "plateNumber");
		String carBrand = AppSettings.get(this, "carName");
		String carColor = AppSettings.get(this, "carColor");
		// 车牌号-颜色-车型
		if (!TextUtils.isEmpty(plateNumber)
				&& !TextUtils.isEmpty(carBrand)
				&& !TextUtils.isEmpty(carColor)) {
			tv_car_info.setText(plateNumber + "-" + carColor + "-"
					+ carBrand);
			image02.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each form row and the text view inside it map to the same action, because initView
		// registers both as click targets.
		switch (v.getId()) {
		case R.id.address:
		case R.id.address_text:
			gotoChooseActivity();
			break;
		case R.id.car_info:
		case R.id.tv_car_info:
			gotoCarManageActivity();
			break;
		case R.id.appointment:
		case R.id.appiontment_text:
			getCurrentDate();
			break;
		case R.id.service_item:
		case R.id.service_item_text:
			gotoServiceItemActivity();
			break;

		case R.id.voucher:
		case R.id.voucher_text:
			// A voucher and a card package exclude each other: the voucher list opens only while
			// the package field is empty, and the package list only while the voucher field is
			// empty; otherwise the not_use toast appears.
			if (TextUtils.isEmpty(countCardPackageEdit.getText().toString())) {
				gotoMyVoucherActivity();
			}else {
				ToastUtils.showToast(this, R.string.not_use);
			}
			
			break;

		case R.id.count_card_package:
		case R.id.count_card_package_text:
			if(TextUtils.isEmpty(voucherEdit.getText().toString())){
				gotoMyCardPackageActivity();
			}else {
				ToastUtils.showToast(this, R.string.not_use);
			}
			
			break;

		case R.id.submit_order:
			// Once checkData passes, an order without a card package goes to the payment-method
			// sheet; with a package, payMode is fixed to 48 and only a yes/no confirmation is
			// shown.
			if (checkData()) {
				if(TextUtils.isEmpty(countCardPackageEdit.getText().toString())){
					
					loadDialog();
				}else {
					payMode = 48;
					loadCountCardDialog(R.string.confirm_pay_count_card);
				}
			}
			break;
		case R.id.left_button:
			finish();
			break;
		case R.id.day:
			ToastUtils.showToast(this, R.string.account);
			break;
		// loadAppointment sets this activity as plain click listener on the two time wheels, and
		// those clicks only show a toast; picking an item comes through onItemClicked instead.
		case R.id.time_1:
			ToastUtils.showToast(this, R.string.account);
			break;
		case R.id.time_2:
			ToastUtils.showToast(this, R.string.account);
			break;
		// 点击取消按钮时
		case R.id.cancel:
			// R.id.cancel is the cancel control of both the yes/no dialog and the payment-method
			// sheet, so both close here.
			removeDialog();
			break;
		// 点击确定按钮时
		case R.id.confirm:
			// The confirm button exists only in the yes/no dialog, and every path that opens that
			// dialog sets payMode first, so the order goes out with the mode just chosen.
			sendOrder(payMode);
			break;
		case R.id.webchat:
			// WeChat is offered only when the client is installed and supports the API; otherwise
			// payMode stays unchanged and a no_webchat toast is shown.
			if(msgApi!=null && msgApi.isWXAppSupportAPI() && msgApi.isWXAppInstalled()){
				payMode = 9;

				loadDialog(R.string.is_pay);
			}else{
				Toast.makeText(getApplicationContext(), R.string.no_webchat,
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.cash:
			payMode = 8;
			loadDialog(R.string.is_pay);
			break;
		case R.id.experience_card:
			payMode = 6;
			loadDialog(R.string.is_pay);
			break;
		}

	}

	/**
	 * 跳到我的卡包界面
	 */
	private void gotoMyCardPackageActivity() {
		// A service item must be chosen first, because the stored serviceId is passed as serCode;
		// the reply comes back to onActivityResult with request code 53.
		if (!TextUtils.isEmpty(serviceItemEdit.getText().toString().trim())) {
			Intent intent = new Intent(this, MyCardPackageActivity.class);
			intent.putExtra("pageMark", "addorder");
			intent.putExtra("serCode",
					AppSettings.get(this, "serviceId"));
			startActivityForResult(intent, 53);
		} else {
			Toast.makeText(this,
					R.string.please_choose_service_item,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 跳到车辆管理界面
	 */
	private void gotoCarManageActivity() {
		// With request code 0, onActivityResult reads plate, colour and model from AppSettings
		// again when this screen returns data.
		Intent intent = new Intent(this, CarManageActivity.class);
		intent.putExtra("pageMark", "addorder");
		startActivityForResult(intent, 0);
	}

	/**
	 * 提交预约
	 * 
	 * @param payMode
	 */
	private void sendOrder(int payMode) {
		// Shows the progress indicator, builds the body from the current form state with
		// getParams, then posts it through the RequestParams overload.
		showProgressDialog(R.string.loading);
		RequestParams params = getParams(payMode);
		sendOrder(params);
	}
	public void loadDialog(int id) {
		// Replaces any current dialog with a full-width yes/no dialog at the bottom of the screen,
		// showing the given string id. Its buttons come back to onClick as R.id.confirm and
		// R.id.cancel, and nothing is shown once the activity is finishing.
		removeDialog();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_layout, null, false);
		dialog = new Dialog(this, R.style.Custom_dialog);
		dialog.setContentView(view);
		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		text = (TextView) view.findViewById(R.id.text_message);
		text.setText(id);
		confirm.setTag(id);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = metrics.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style);
		if (!AddOrderActivity.this.isFinishing()) {
			dialog.show();
		}

	}
	private void gotoMyVoucherActivity() {
		// The voucher list also needs a chosen service item and receives its serviceId as serCode;
		// its reply uses request code 52.
		if (!TextUtils.isEmpty(serviceItemEdit.getText().toString()
				.trim())) {
			Intent intent = new Intent(this, MyVoucherActivity.class);
			intent.putExtra("pageMark", "order");
			intent.putExtra("serCode",
					AppSettings.get(this, "serviceId"));
			startActivityForResult(intent, 52);
		} else {
			Toast.makeText(this,
					R.string.please_choose_service_item,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化服务项目
	 */
	private void gotoServiceItemActivity() {
		// A car must be chosen first. Any voucher text is cleared before a new service is picked,
		// unless the field holds exactly the can_use_voucher text. The stored position is passed
		// back only while a service is shown and a position exists; otherwise "-1" is sent.
		if (!TextUtils.isEmpty(tv_car_info.getText().toString())) {
			if (!voucherEdit.getText().toString()
					.equals(getString(R.string.can_use_voucher))) {
				voucherEdit.setText("");
			}
			Intent intent = new Intent(AddOrderActivity.this,
					ServiceItemActivity.class);
			if (!TextUtils.isEmpty(serviceItemEdit.getText().toString().trim())) {
				if (!TextUtils.isEmpty(selectedServiceItemPosition)) {
					intent.putExtra("selectedServiceItemPosition",
							selectedServiceItemPosition);
				} else {
					intent.putExtra("selectedServiceItemPosition", "-1");
				}
			} else {
				intent.putExtra("selectedServiceItemPosition", "-1");
			}
			startActivityForResult(intent, 50);
		} else {
			Toast.makeText(this,
					R.string.please_choose_car_info,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 跳到地址选择界面
	 */
	private void gotoChooseActivity() {
		// With no address shown yet, the user starts at address selection; once one is shown, the
		// common-address list opens instead.
		if (TextUtils.isEmpty(addressText.getText().toString())) {
			Intent intent = new Intent(AddOrderActivity.this,
					ChooseAddressActivity.class);
			intent.putExtra("pageMark", "order");
			startActivity(intent);

		} else {
			Intent intent = new Intent(AddOrderActivity.this,
					CommonAddressActivity.class);
			intent.putExtra("pageMark", "order");
			startActivity(intent);
		}
	}

	/**
	 * 检查数据完整性
	 * 
	 * @return 数据完整时返回true
	 */
	private boolean checkData() {
		// Checks run in form order and stop at the first gap, so each attempt shows at most one
		// toast. Latitude and longitude come from AppSettings, so a shown address without stored
		// coordinates still fails here.
		boolean isComplete = false;
		if (TextUtils.isEmpty(addressText.getText().toString())) {
			Toast.makeText(this, R.string.please_choose_address,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(tv_car_info.getText().toString())) {
			Toast.makeText(this, R.string.please_choose_car_info,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(appointmentEdit.getText().toString())) {
			Toast.makeText(this,
					R.string.please_choose_appointment,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(serviceItemEdit.getText()
				.toString())) {
			Toast.makeText(this,
					R.string.please_choose_service_item,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(AppSettings.get(
				getApplicationContext(), "latitude"))
				|| TextUtils.isEmpty(AppSettings.get(
						getApplicationContext(), "longitude"))) {
			Toast.makeText(this, R.string.please_choose_latlng,
					Toast.LENGTH_SHORT).show();
		} else {
			isComplete = true;
		}
		return isComplete;
	}

	/**
	 * 提交预约
	 * 
	 * @param params
	 */
	private void sendOrder(RequestParams params) {
		// The order endpoint is the portal base URL followed by WebApi.ADDORDER.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.ADDORDER);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						AppProfile.developmentLog(
								"Exec http post request: %s", url);

						super.onStart();

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Both outcomes make the dispatch field focusable again and call
						// removeDialog before anything else.
						dispathWorker.setFocusable(true);
						removeDialog();
						AppProfile.developmentLog("exception: \n"
								+ exception);
						Toast.makeText(getApplicationContext(),
								R.string.failed, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dispathWorker.setFocusable(true);
						removeDialog();
						String value = response.result;
						// A null or non-JSON body is ignored without any message; only returnCode
						// 1 counts as success.
						if (value != null && Commons.isValidJSON(value)) {
							Gson gson = new Gson();
							AddOrderResult results = gson.fromJson(value,
									AddOrderResult.class);
							if (Integer.valueOf(results.returnCode) == 1) {
								// Clearing voucherId means a later order from this screen sends no
								// discount unless a new voucher or package is chosen.
								voucherId = null;
								// What follows depends on payMode: 9 fetches WeChat prepay data
								// for the new orderNo, 8 and 48 open the home screen with index 1
								// and finish, and 6 stays on this screen. The success toast is
								// shown in all three cases.
								if (payMode == 9) {
									showProgressDialog(R.string.loading);
									RequestParams params = new RequestParams();
									params.addBodyParameter("orderNo",
											results.result.orderNo);
									getPayId(params);
								} else if (payMode == 8 || payMode == 48) {
									Intent intent = new Intent(
											AddOrderActivity.this,
											HomepageActivity.class);
									intent.putExtra("index", 1);
									startActivity(intent);
									finish();
								}
								Toast.makeText(getApplicationContext(),
										R.string.submit_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										R.string.data_submit_failure,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 获取prepayId
	 * 
	 * @param params
	 */
	private void getPayId(RequestParams params) {
		// Second step of WeChat payment: posts the orderNo to WebApi.WEBCHAT_PAY and builds a
		// PayReq from the returned prepayId, nonceStr, timestamp and sign.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.WEBCHAT_PAY);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						AppProfile.developmentLog(
								"Exec http post request: %s", url);

						super.onStart();

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						removeDialog();
						AppProfile.developmentLog("exception: \n"
								+ exception);
						Toast.makeText(getApplicationContext(),
								R.string.failed, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						removeDialog();
						String value = response.result;

						if (value != null && Commons.isValidJSON(value)) {
							Gson gson = new Gson();
							PayResult result = gson.fromJson(value,
									PayResult.class);
							if (Integer.valueOf(result.returnCode) == 1) {
								PayReq req = new PayReq();
								req.appId = "YOUR_WX_APP_ID";
								req.partnerId = "YOUR_WX_PARTNER_ID";
								req.prepayId = result.result.prepayId;
								// "Sign=WXPay" is the fixed package value the WeChat SDK uses for
								// in-app payment; appId and partnerId are fixed in code, and the
								// other fields come from the server.
								req.packageValue = "Sign=WXPay";
								req.nonceStr = result.result.nonceStr;
								req.timeStamp = result.result.timestamp;
								req.sign = result.result.sign;
								// 标识是哪个界面跳转到微信支付
								AppSettings.set(
										getApplicationContext(), "payMark",
										"addorder");
								// sendReq only reports whether the request reached the WeChat
								// client, not whether payment succeeded, so the form is cleared on
								// hand-off alone.
								boolean isSuccess = msgApi.sendReq(req);
								// 成功发起微信支付后清空界面
								if (isSuccess) {

									voucherEdit.setText("");
									serviceItemEdit.setText("");
									needPay.setText("");
								}
							} else {
								// On a non-1 returnCode the server's returnMsg is shown as it is.
								Toast.makeText(getApplicationContext(),
										result.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 获取优惠券套餐详情
	 * 
	 * @param serCode
	 */
	private void getVouchersInfo(String serCode) {
		// Queries vouchers for the given serCode and the stored custId.
		url = String
				.format("%s%s", WebApi.getWebApiPortalUrl(),
						WebApi.VOUCHER);

		// 取出登录数据中的id
		String userId = AppSettings.get(this, "custId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("serCode", serCode);
		params.addBodyParameter("custId", userId);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						AppProfile.developmentLog(
								"Exec http post request: %s", url);

						super.onStart();

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						removeDialog();
						AppProfile.developmentLog("exception: \n"
								+ exception);
						Toast.makeText(getApplicationContext(),
								R.string.failed, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						removeDialog();

						String value = response.result;

						if (value != null && Commons.isValidJSON(value)) {

							Gson gson = new Gson();
							VoucherResult results = gson.fromJson(value,
									VoucherResult.class);

							if (Integer.valueOf(results.returnCode) == 1) {

								// 有可用优惠券时给出提示
								if (results.list.size() > 0) {

									voucherEdit
											.setHint(R.string.can_use_voucher);
								}
							} else {

								Toast.makeText(getApplicationContext(),
										results.returnMsg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * 获取当前服务器时间
	 */
	private void getCurrentDate() {
		// Fetches server time with a bodiless POST, and the appointment dialog is built only after
		// a valid reply, so day labels and today's slots follow server time rather than the device
		// clock.
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(),
				WebApi.SERVERDATE);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						AppProfile.developmentLog(
								"Exec http post request: %s", url);

						super.onStart();

					}

					// No progress dialog was shown for this request, so a failure only logs and
					// shows a toast.
					@Override
					public void onFailure(HttpException exception, String msg) {

						AppProfile.developmentLog("exception: \n"
								+ exception);
						Toast.makeText(getApplicationContext(),
								R.string.failed, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						String value = response.result;
						if (value != null && Commons.isValidJSON(value)) {
							Gson gson = new Gson();
							ServerDateResult result = gson.fromJson(value,
									ServerDateResult.class);
							if (Integer.valueOf(result.returnCode) == 1) {
								// 加载预约日期控件
								serverTime = result.currTime;
								loadAppointment(serverTime);
							} else {
								Toast.makeText(
										getApplicationContext(),
										result.returnCode + ": "
												+ result.returnMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 50 also requires RESULT_OK; requests 52, 53 and 0 are handled whenever any
		// data comes back.
		if (data != null) {
			if (requestCode == 50 && resultCode == RESULT_OK) {
				// 初始化服务项目Id和名称
				selectedServiceItemPosition = data
						.getStringExtra("selectedServiceItemPosition");
				String serviceName = AppSettings.get(this,
						"serviceName");
				money = AppSettings.get(this, "money");
				serviceItemEdit.setText(serviceName + "  "
						+ money + getString(R.string.yuan));
				needPay.setText(getString(R.string.need_pay)
						+ money
						+ getString(R.string.yuan));

				needPay.setVisibility(View.VISIBLE);
				image04.setVisibility(View.GONE);
				// 清空所有优惠券和卡包信息
				voucherEdit.setText("");
				countCardPackageEdit.setText("");
				voucherId = null;

			} else if (requestCode == 52) {
				// 初始化优惠券信息
				Bundle bundle = data.getExtras();
				voucherEdit.setText(bundle.getString("serName") + "  "
						+ bundle.getString("money") + getString(R.string.yuan));
				voucherId = bundle.getString("voucherId");
				// The voucher comes off the chosen service's price; the result is also sent to the
				// server as "money".
				money = sub(AppSettings.get(this, "money"), bundle.getString("money")).toString();
				// Worked example: service money "50" with voucher money "20" gives 30.0, so
				// need_pay shows 30.0; a voucher of "60" gives 0.0.
				needPay.setText(getString(R.string.need_pay)
						+ money
						+ getString(R.string.yuan));

				image06.setVisibility(View.GONE);
			} else if (requestCode == 53) {
				// 初始化套餐信息
				Bundle bundle = data.getExtras();
				// A package shows its name and count and hides the amount, because package orders
				// are sent with payMode 48. voucherId now holds the package id, and money keeps
				// its last value.
				countCardPackageEdit.setText(bundle.getString("serName") + " x "
						+ bundle.getString("count"));
				voucherId = bundle.getString("voucherId");
				needPay.setVisibility(View.GONE);
				image07.setVisibility(View.GONE);
			} else if (requestCode == 0) {
				// 初始化车辆信息
				String plateNumber = AppSettings.get(this,
						"plateNumber");
				String carBrand = AppSettings.get(this, "carName");
				String carColor = AppSettings.get(this, "carColor");
				// 车牌号-颜色-车型
				if (!TextUtils.isEmpty(plateNumber)
						&& !TextUtils.isEmpty(carBrand)
						&& !TextUtils.isEmpty(carColor)) {
					tv_car_info.setText(plateNumber + "-" + carColor+"-"
							+ carBrand);
					image02.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * Subtracts with BigDecimal so the difference has no binary rounding, then clamps at zero and
	 * returns a Double. "50" minus "20.5" gives 29.5 and "20" minus "30" gives 0.0; both strings
	 * must parse as decimals.
	 */
	private Double sub(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		// 不小于0时返回计算结果
		if (b1.subtract(b2).doubleValue() >= 0) {
			return b1.subtract(b2).doubleValue();
		} else {
			return 0.00;
		}
	}

	/**
	 * 加载预约日期控件
	 */
	private void loadAppointment(final String date) {
		// Builds the bottom picker for a server time in epoch seconds. The day wheel gets the
		// getDateList labels, and updateTimeStart fills the start wheel, which in turn fills the
		// end wheel.
		removeDialog();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_appointment, null, false);
		dialog = new Dialog(this, R.style.Custom_dialog);
		dialog.setContentView(view);
		day = (WheelView) view.findViewById(R.id.day);
		timeStart = (WheelView) view.findViewById(R.id.time_1);
		timeEnd = (WheelView) view.findViewById(R.id.time_2);
		title = (TextView) view.findViewById(R.id.title_text);
		back = (TextView) view.findViewById(R.id.left_button);
		right_confirm = (TextView) view.findViewById(R.id.right_text);
		right_confirm.setText(R.string.confirm);
		title.setCompoundDrawables(null, null, null, null);
		title.setText(R.string.choose_apppointment);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		right_confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);

				// Both values are read from the arrays currently backing the wheels.
				beginDateStr = dataTimeStart[timeStart.getCurrentItem()];
				endDateStr = dataTimeEnd[timeEnd.getCurrentItem()];
				// 非空检查
				if (TextUtils.isEmpty(beginDateStr)
						|| TextUtils.isEmpty(endDateStr)) {
					Toast.makeText(AddOrderActivity.this,
							R.string.please_appointment_null, Toast.LENGTH_SHORT)
							.show();

				} else {
					// The server date is moved forward by the day wheel index, 0 to 2, so index 1
					// gives the next day. The result reads "yyyy-MM-dd  start-end", with two
					// spaces before the times.
					Date datetime = new Date();
					datetime.setTime(Long.valueOf(date)*1000);
					Calendar c = Calendar.getInstance();
					c.setTime(datetime);
					c.add(Calendar.DATE, day.getCurrentItem());
					// 获取完整日期对象
					dateStr = formatter.format(c.getTime());
					appointmentTime = String.format("%s  %s-%s", dateStr,
							beginDateStr, endDateStr);
					appointmentEdit.setText(appointmentTime);

					image03.setVisibility(View.INVISIBLE);
					dialog.dismiss();
				}

			}
		});

		dataDay = getDateList(date);

		day.setViewAdapter(new ArrayWheelAdapter<String>(this, dataDay));
		day.addChangingListener(AddOrderActivity.this);
		timeStart.addChangingListener(AddOrderActivity.this);
		timeEnd.addChangingListener(AddOrderActivity.this);
		day.addClickingListener(AddOrderActivity.this);
		timeStart.addClickingListener(AddOrderActivity.this);
		timeEnd.addClickingListener(AddOrderActivity.this);
		timeStart.setOnClickListener(AddOrderActivity.this);
		timeEnd.setOnClickListener(AddOrderActivity.this);
		
		// Fills the start and end wheels now; after this, onChanged rebuilds them as the user
		// scrolls.
		updateTimeStart();
		

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = metrics.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style);
		if (!this.isFinishing()) {
			dialog.show();
		}

	}

	/**
	 * 套餐支付确认对话框
	 */
	public void loadCountCardDialog(int id) {
		// Same bottom yes/no dialog as loadDialog(int). It is opened only after payMode is set to
		// 48, so confirming sends the package order.
		removeDialog();
		View view = getLayoutInflater().inflate(
				R.layout.dialog_layout, null, false);
		dialog = new Dialog(this, R.style.Custom_dialog);
		dialog.setContentView(view);
		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		text = (TextView) view.findViewById(R.id.text_message);
		text.setText(id);
		confirm.setTag(id);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = metrics.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style);
		if (!this.isFinishing()) {
			dialog.show();
		}

	}
	/**
	 * Payment-method sheet in which only WeChat, cash and experience card stay visible. Each
	 * choice sets payMode in onClick and opens the yes/no dialog, which calls removeDialog first.
	 */
	private void loadDialog() {
		removeDialog();

		View view = getLayoutInflater().inflate(
				R.layout.dialog_pay, null, false);
		dialog = new Dialog(this, R.style.Custom_dialog);
		dialog.setContentView(view);
		payCoupon = (TextView) view.findViewById(R.id.coupon);
		payBalance = (TextView) view.findViewById(R.id.balance);
		payTaobao = (TextView) view.findViewById(R.id.taobao);
		payWebchat = (TextView) view.findViewById(R.id.webchat);
		payCash = (TextView) view.findViewById(R.id.cash);
		payExperienceCard = (TextView) view
				.findViewById(R.id.experience_card);
		payCancel = (TextView) view.findViewById(R.id.cancel);

		payBalance.setOnClickListener(AddOrderActivity.this);
		payCoupon.setOnClickListener(AddOrderActivity.this);
		payTaobao.setOnClickListener(AddOrderActivity.this);
		payCash.setOnClickListener(AddOrderActivity.this);
		payExperienceCard.setOnClickListener(AddOrderActivity.this);
		payWebchat.setOnClickListener(AddOrderActivity.this);
		// 隐藏未开通的支付方式
		payCoupon.setVisibility(View.GONE);
		payBalance.setVisibility(View.GONE);
		payTaobao.setVisibility(View.GONE);
		payCancel.setOnClickListener(AddOrderActivity.this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = metrics.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style);
		if (!this.isFinishing()) {
			dialog.show();
		}

	}
	
	/**
	 * 初始化预约开始时间
	 */
	private void updateTimeStart() {
		// For day 0, start slots come from server time; for the other days they come from the
		// appointment_time resource array. On day 0 before 8:00 the full array is used, from 8:00
		// to 17:59 the half-hour slots after now up to 17:30, and from 18:00 on none.
		calendar = Calendar.getInstance();
		if (day.getCurrentItem() == 0) {
			List<String> arrays = new ArrayList<String>();
			date = new Date();
			// serverTime holds server time in seconds, so it is multiplied by 1000 for Date. The same
			// date field is later reused by updateTimeEnd.
			date.setTime(Long.valueOf(serverTime)*1000);
			calendar.setTime(date);
			if (calendar.get(Calendar.HOUR_OF_DAY) < 8 ) {
				dataTimeStart = getResources().getStringArray(
						R.array.appointment_time);
			} else if(calendar.get(Calendar.HOUR_OF_DAY) < 18  && calendar.get(Calendar.HOUR_OF_DAY) >= 8){
				
				// Rounds up to the next half hour and then steps by 30 minutes until 18:00. From
				// 10:10 it adds 20 to reach 10:30, then 11:00, 11:30 up to 17:30, and 18:00 ends
				// the loop. At exactly 10:30 the first slot is 11:00, so the current slot is never
				// offered.
				while (true) {
					if(calendar.get(Calendar.MINUTE) < 30){
						calendar.add(Calendar.MINUTE, 30-calendar.get(Calendar.MINUTE));
					}else if(calendar.get(Calendar.MINUTE) > 30){
						calendar.add(Calendar.MINUTE, 60-calendar.get(Calendar.MINUTE));
					}else if(calendar.get(Calendar.MINUTE) == 30){
						calendar.add(Calendar.MINUTE, 30);
					}
					if (calendar.get(Calendar.HOUR_OF_DAY) < 18) {
						arrays.add(convertTime(calendar));
					} else {
						break;
					}
				}
				dataTimeStart = new String[arrays.size()];
				for (int i = 0; i < arrays.size(); i++) {
					dataTimeStart[i] = arrays.get(i);
				}
			}else {
				dataTimeStart = new String[0];
			}
		} else {
			dataTimeStart = getResources().getStringArray(
					R.array.appointment_time);
		}
		// When today has no slot left, the day wheel moves to item 1 and the method runs again,
		// this time taking the resource array for that day.
		if(dataTimeStart.length == 0) {
			day.setCurrentItem(1);
			updateTimeStart();
		}else {
			timeStart.setViewAdapter(new ArrayWheelAdapter<String>(this,
					dataTimeStart));
			timeStart.setCurrentItem(0);
			updateTimeEnd();
		}
	}

	/**
	 * 获取三个日期
	 * @param dateTime 服务器时间（秒）
	 * @return
	 */
	private String[] getDateList(String dateTime) {
		// Returns three MM-dd labels for today, tomorrow and the day after. Each step adds 0 and
		// then 1 day to the previous result, and Calendar.add handles month and year rollover.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd",
				Locale.CHINA);
		Date datetime=new Date();//服务器的时间 格式为long
		datetime.setTime(Long.valueOf(dateTime)*1000);
		String[] dayLabels = new String[3];
		for(int i = 0;i < dayLabels.length; i++){
			Calendar c = Calendar.getInstance();
			c.setTime(datetime);
			c.add(Calendar.DATE, i == 0 ? 0 : 1);
			datetime = c.getTime(); 
			dayLabels[i] = formatter.format(datetime);
		}
		return dayLabels;
	}

	/**
	 * 时间日历转格式化字符串
	 * 
	 * @param calendar
	 * @return
	 */
	private String convertTime(Calendar calendar) {
		// Pads minutes but not hours, giving 9:05 or 13:30; updateTimeEnd splits these labels on
		// ":" to rebuild minutes.
		int minute = calendar.get(Calendar.MINUTE);
		return minute < 10 ? String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":0"
				+ String.valueOf(calendar.get(Calendar.MINUTE)) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))
						+ ":" + String.valueOf(calendar.get(Calendar.MINUTE));
	}
	/**
	 * 分钟数转格式化字符串
	 * 
	 * @param sum 当天的分钟数
	 * @return
	 */
	private String convertTime(int sum) {
		// Turns minutes of the day back into H:mm, so 780 gives "13:00" and 545 gives "9:05".
		return sum%60 < 10 ? String.valueOf(sum/60) + ":0"
				+ String.valueOf(sum%60) : String.valueOf(sum/60)
				+ ":" + String.valueOf(sum%60);
	}

	/**
	 * 字符串转换为秒数
	 * @param dateStr 为预约时间
	 * @return
	 */
	private String convertTime(String dateStr){
		// Parses "yyyy-MM-dd HH:mm:ss" in the device time zone and returns epoch seconds as a
		// string, the same unit the server time uses.
		Date date = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return  String.valueOf(date.getTime()/1000);
	}
	/**
	 * 计算预约的结束时间点
	 */
	private void updateTimeEnd() {
		// End times begin 150 minutes (five half hours) after the chosen start and step by 30
		// minutes, with at most one per start slot. 18:00 is a cap: it is added once and ends the
		// loop.
		String timeStartStr = dataTimeStart[timeStart.getCurrentItem()];
		dataTimeEnd = new String[dataTimeStart.length];
		//如果当前选择的开始时间存在
		if(!timeStartStr.isEmpty()) {
			int hour = Integer.valueOf(timeStartStr.split(":")[0]);
			int minute = Integer.valueOf(timeStartStr.split(":")[1]);
			int sum = hour*60 + minute;
			// Start 10:30 gives 630 + 150 = 780, then 13:00, 13:30 up to 17:30, and at 1080 the
			// 18:00 entry ends the loop. Start 16:30 gives 1140, so 18:00 is the only end.
			sum += 30*5;
			calendar.setTime(date);
			for(int i = 0; i < dataTimeStart.length; i++){
				if(sum/60 < 18) {
					dataTimeEnd[i] = convertTime(sum);
				}else {
					dataTimeEnd[i] = "18:00";
					break;
				}
				sum += 30;
			}
			// 去掉空项并倒序排列
			ArrayList<String> arrays =  new ArrayList<String>();  
			 for(String str:dataTimeEnd){  
			     if(str!= null&&!str.isEmpty())  
			         arrays.add(str);  
			 } 
			 String[] newArrays = new String[arrays.size()];
			 // The latest end is placed first, so setCurrentItem(0) below selects it, which is
			 // 18:00 whenever the cap was reached.
			 for(int i=0,j = arrays.size()-1; j>=0; j--){
				 newArrays[i++] = arrays.get(j);
			 }
			 dataTimeEnd = newArrays;
			 timeEnd.setViewAdapter(new ArrayWheelAdapter<String>(this,
						newArrays));
		} else {
			// An empty start label gives one empty end item, which the confirm handler then
			// rejects.
			timeEnd.setViewAdapter(new ArrayWheelAdapter<String>(this,
					new String[] { timeStartStr }));
		}
		
		timeEnd.setCurrentItem(0);
	}

	/**
	 * 组装提交订单的参数
	 * 
	 * @param payMode 支付方式Id
	 * @return
	 */
	private RequestParams getParams(int payMode) {
		// Builds the order body mostly from AppSettings keys written by other screens, plus the
		// values this activity keeps: phone, addressStr, the appointment strings, money, payMode
		// and voucherId.
		String pcId = AppSettings.get(this, "pcId");
		String addrId = AppSettings.get(getApplicationContext(), "addrId");
		String brandId = AppSettings.get(getApplicationContext(), "brandId");
		String carId = AppSettings.get(getApplicationContext(), "carId");
		RequestParams params = new RequestParams();

		params.addBodyParameter("custId", AppSettings.get(
				getApplicationContext(), "custId"));
		params.addBodyParameter("custName", AppSettings.get(
				getApplicationContext(), "nickName"));
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("addressId", addrId);
		params.addBodyParameter("address", addressStr);

		params.addBodyParameter("lat", AppSettings.get(
				getApplicationContext(), "latitude"));
		params.addBodyParameter("lng", AppSettings.get(
				getApplicationContext(), "longitude"));
		//详细地址
		params.addBodyParameter("addressDetail", AppSettings.get(
				getApplicationContext(), "addressDetail"));
		//是否楼上
		params.addBodyParameter("isUpDown", AppSettings.get(
				getApplicationContext(), "isUpDown"));
		// Each bound is dateStr, a space, the slot label and ":00", parsed by convertTime(String)
		// into epoch seconds.
		params.addBodyParameter("beginDate", convertTime(String.format("%s %s%s", dateStr, beginDateStr,":00")));
		params.addBodyParameter("endDate", convertTime(String.format("%s %s%s", dateStr, endDateStr,":00")));
		params.addBodyParameter("serviceType", AppSettings.get(
				getApplicationContext(), "serviceId"));
		params.addBodyParameter("serviceTypeName", AppSettings.get(
				getApplicationContext(), "serviceName"));
		// The stored service price, or the reduced amount after a voucher, as set in
		// onActivityResult.
		params.addBodyParameter("money", money);
		params.addBodyParameter("payType", String.valueOf(payMode));
		params.addBodyParameter("payTypeName", getPayModeName(payMode));
		// Holds a voucher id or a package id, whichever was chosen last. It is cleared after a
		// successful order and when a service item is chosen.
		params.addBodyParameter("discountId", voucherId);
		params.addBodyParameter("pcId", pcId);
		params.addBodyParameter("plateNumber", AppSettings.get(
				this.getApplicationContext(), "plateNumber"));
		params.addBodyParameter("brandId", brandId);
		params.addBodyParameter("brandName", AppSettings.get(
				this.getApplicationContext(), "brandName"));
		params.addBodyParameter("carId", carId);
		params.addBodyParameter("carName", AppSettings.get(
				this.getApplicationContext(), "carName"));
		params.addBodyParameter("color", AppSettings.get(
				this.getApplicationContext(), "carColor"));
		// 订单来自Android
		params.addBodyParameter("orderFrom", "38");
		params.addBodyParameter("orderFromName", "Android");
		// storeCode is whatever the user typed into the dispatch field, which may be empty.
		params.addBodyParameter("storeCode",dispathWorker.getText().toString());
		return params;
	}

	/**
	 * 依据支付方式Id获取支付方式名称
	 * 
	 * @param payMode
	 * @return
	 */
	private String getPayModeName(int payMode) {
		// Maps the four payMode values to their display strings; any other value yields null.
		String pm = null;
		switch (payMode) {
		case 9:
			pm = getString(R.string.webchat);
			break;
		case 8:
			pm = getString(R.string.cash);
			break;
		case 48:
			pm = getString(R.string.pay_set_meal);
			break;
		case 6:
			pm = getString(R.string.pay_experiencecard);
			break;
		}
		return pm;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Binds views from activity_add_order and makes this activity the click listener of each
		// form row and its text; phoneText and the dispatch field get no listener.
		title = (TextView) findViewById(R.id.title_text);
		help = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.left_button);
		addressText = (TextView) findViewById(R.id.address_text);
		phoneText = (TextView) findViewById(R.id.phone_text);
		needPay = (TextView) findViewById(R.id.need_pay);
		text07 = (TextView) findViewById(R.id.text07);
		text08 = (TextView) findViewById(R.id.text08);
		image01 = (ImageView) findViewById(R.id.img01);
		image02 = (ImageView) findViewById(R.id.img02);
		image03 = (ImageView) findViewById(R.id.img03);
		image04 = (ImageView) findViewById(R.id.img04);
		image05 = (ImageView) findViewById(R.id.img05);
		image06 = (ImageView) findViewById(R.id.img06);
		image07 = (ImageView) findViewById(R.id.img07);
		dispathWorker = (EditText) findViewById(R.id.dispath_worker_text);
		tv_car_info = (EditText) findViewById(R.id.tv_car_info);
		appointmentEdit = (EditText) findViewById(R.id.appiontment_text);
		serviceItemEdit = (EditText) findViewById(R.id.service_item_text);
		voucherEdit = (EditText) findViewById(R.id.voucher_text);
		countCardPackageEdit = (EditText) findViewById(R.id.count_card_package_text);
		address = (RelativeLayout) findViewById(R.id.address);
		carInfo = (RelativeLayout) findViewById(R.id.car_info);
		appointment = (RelativeLayout) findViewById(R.id.appointment);
		serviceItem = (RelativeLayout) findViewById(R.id.service_item);
		voucher = (RelativeLayout) findViewById(R.id.voucher);
		countCardPackage = (LinearLayout) findViewById(R.id.count_card_package);
		submitOrder = (Button) findViewById(R.id.submit_order);

		help.setVisibility(View.GONE);
		title.setBackgroundResource(0);
		title.setText(R.string.add_order);
		back.setOnClickListener(this);
		submitOrder.setOnClickListener(this);

		address.setOnClickListener(this);
		carInfo.setOnClickListener(this);
		appointment.setOnClickListener(this);
		serviceItem.setOnClickListener(this);
		voucher.setOnClickListener(this);
		countCardPackage.setOnClickListener(this);
		countCardPackageEdit.setOnClickListener(this);
		tv_car_info.setOnClickListener(this);
		voucherEdit.setOnClickListener(this);
		serviceItemEdit.setOnClickListener(this);
		appointmentEdit.setOnClickListener(this);
		addressText.setOnClickListener(this);
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		// Tapping a wheel item makes it the current item of that wheel.
		if (wheel == day) {
			day.setCurrentItem(itemIndex);
		} else if (wheel == timeStart) {
			timeStart.setCurrentItem(itemIndex);
		} else if (wheel == timeEnd) {
			timeEnd.setCurrentItem(itemIndex);
		}

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A day change rebuilds both start and end lists, and a start change rebuilds only the end
		// list. End changes need no work here, because the confirm handler reads the end wheel
		// directly.
		if (wheel == day) {
			updateTimeStart();
		} else if (wheel == timeStart) {
			updateTimeEnd();
		}

	}
}
