/*
 * Shows an order that is waiting for payment and starts a WeChat payment for it. onCreate sets the
 * layout and title bar, binds the detail views, fills them from the OrderInfoMsg in the launching
 * intent, then registers the WeChat API. The pay button opens a bottom dialog of payment options
 * in which only the WeChat option stays visible. Choosing it posts the order number to the server,
 * and a reply with returnCode 1 is turned into a PayReq and sent to the WeChat app. The dialog's
 * option views are only assigned when loadDialog builds the dialog, so the WeChat branch of
 * onClick depends on loadDialog having run first.
 */
package com.belrelor.keepcar.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.model.OrderInfoMsg;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WaitForPayActivity extends BaseActivity {

    private TextView back, title, plateNumber, serviceTypeName, money, phone, car_info, address, order_number;
    private OrderInfoMsg orderInfo;
    private String url;
    /**
     * Created with this activity as its context when the instance is constructed, and registered
     * in onCreate under the same app id that each PayReq carries.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private TextView payCoupon, payBalance, payTaobao, payWebchat, payCash, payExperienceCard, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initTitle calls setContentView, which initUI's findViewById calls
        // need, and initData writes into the views that initUI binds.
        initTitle();
        initUI();
        initData();
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    private void initData() {
        // The launching intent must carry the order under "orderInfoMsg"; every setText below and
        // the later pay request read this object.
        orderInfo = (OrderInfoMsg) getIntent().getSerializableExtra("orderInfoMsg");
        serviceTypeName.setText(orderInfo.serviceTypeName);
        // The amount is shown as received, with only a yuan sign in front; no formatting or
        // rounding is applied.
        money.setText("¥ " + orderInfo.money);
        phone.setText(orderInfo.mobile);
        order_number.setText(orderInfo.orderNo);
        plateNumber.setText(orderInfo.plateNumber);
        car_info.setText(orderInfo.brandName);
        address.setText(orderInfo.addressDetail);
    }

    private void initUI() {
        serviceTypeName = (TextView) findViewById(R.id.serviceTypeName);
        money = (TextView) findViewById(R.id.money);
        phone = (TextView) findViewById(R.id.phone);
        order_number = (TextView) findViewById(R.id.order_number);
        plateNumber = (TextView) findViewById(R.id.plateNumber);
        car_info = (TextView) findViewById(R.id.car_info);
        address = (TextView) findViewById(R.id.address);
    }

    private void initTitle() {
        // The layout is set here rather than in onCreate, so this method must run before any view
        // lookup.
        setContentView(R.layout.activity_wait_pay);
        back = (TextView) findViewById(R.id.left_button);
        title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.wait_pay);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button, the dialog's cancel and its WeChat option are handled. Clicks on
        // the other dialog options fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.cancel:
                removeDialog();
                break;
            case R.id.webchat:
                // Marks WeChat as the chosen option: white text on red, while the other three go
                // back to black text on white.
                payBalance.setBackgroundColor(Color.WHITE);
                payCoupon.setBackgroundColor(Color.WHITE);
                payTaobao.setBackgroundColor(Color.WHITE);
                payWebchat.setBackgroundColor(Color.RED);
                payBalance.setTextColor(Color.BLACK);
                payCoupon.setTextColor(Color.BLACK);
                payTaobao.setTextColor(Color.BLACK);
                payWebchat.setTextColor(Color.WHITE);
                // The progress dialog stays up until one of the request callbacks calls
                // removeDialog.
                showProgressDialog(R.string.loading);
                RequestParams params = new RequestParams();
                // The server looks the payment up by order number, which is the only parameter
                // sent.
                params.addBodyParameter("orderNo", orderInfo.orderNo);
                getPayId(params);
                break;

            default:
                break;
        }
    }

    private void getPayId(RequestParams params) {
        // Kept in a field so the onStart callback can log the same address.
        url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.WEBCHAT_PAY);
        HttpUtils httpUtils = new HttpUtils();
        // The POST runs asynchronously, so this method returns at once. The result arrives in
        // onFailure or onSuccess.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                AppProfile.developmentLog("Exec http post request: %s", url);
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                removeDialog();
                AppProfile.developmentLog("exception: \n" + e);
                Toast.makeText(getApplicationContext(),
                        R.string.failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                removeDialog();
                String result = stringResponseInfo.result;
                // A null or non-JSON reply ends here without any message, after the progress
                // dialog has already been removed.
                if (result == null || !Commons.isValidJSON(result)) {
                    return;
                }
                Gson gson = new Gson();
                PayResult httpResult = gson.fromJson(result, PayResult.class);
                // Only returnCode 1 leads to a payment request. Any other code shows the server's
                // returnMsg as a toast.
                if (Integer.valueOf(httpResult.returnCode) == 1) {
                    // prepayId, nonceStr, timestamp and sign come from the server's result. The
                    // app id, partner id and the fixed "Sign=WXPay" package value are set in the
                    // client.
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WX_APP_ID";
                    request.partnerId = "YOUR_WX_PARTNER_ID";
                    request.prepayId = httpResult.result.prepayId;
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = httpResult.result.nonceStr;
                    request.timeStamp = httpResult.result.timestamp;
                    request.sign = httpResult.result.sign;

                    // If WeChat is missing or too old to support the API, the request is not sent
                    // and no message is shown.
                    if (msgApi != null && msgApi.isWXAppSupportAPI()
                            && msgApi.isWXAppInstalled()) {
                        msgApi.sendReq(request);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            httpResult.returnMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Click handler for the pay button, bound by the layout's android:onClick; it only opens the
     * payment options dialog.
     */
    public void goToPay(View v) {
        loadDialog();
    }

    /**
     * 加载对话框
     */
    private void loadDialog() {
        //移除对话框
        removeDialog();
        // Inflated without a root, so the dialog's content view supplies the layout parameters.
        View view = getLayoutInflater().inflate(R.layout.dialog_pay, null, false);
        // The option fields below are reassigned on each call, so they always point to the views
        // of the newest dialog.
        dialog = new Dialog(this, R.style.Custom_dialog);
        dialog.setContentView(view);

        payCoupon = (TextView) view.findViewById(R.id.coupon);
        payBalance = (TextView) view.findViewById(R.id.balance);
        payTaobao = (TextView) view.findViewById(R.id.taobao);
        payWebchat = (TextView) view.findViewById(R.id.webchat);
        payCash = (TextView) view.findViewById(R.id.cash);
        payExperienceCard = (TextView) view.findViewById(R.id.experience_card);
        cancel = (TextView) view.findViewById(R.id.cancel);


        payBalance.setOnClickListener(this);
        payCoupon.setOnClickListener(this);
        payTaobao.setOnClickListener(this);

        payCash.setOnClickListener(this);
        payExperienceCard.setOnClickListener(this);

        payWebchat.setOnClickListener(this);

        cancel.setOnClickListener(this);

        //设置是否显示
        payCash.setVisibility(View.GONE);
        payExperienceCard.setVisibility(View.GONE);
        payCoupon.setVisibility(View.GONE);
        payBalance.setVisibility(View.GONE);
        payTaobao.setVisibility(View.GONE);
        // Makes the dialog as wide as the screen, anchors it to the bottom and gives it the
        // Dialog_style animation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        // Showing is skipped while the activity is finishing, because its window may no longer
        // accept a dialog.
        if (!WaitForPayActivity.this.isFinishing())
            //显示对话框
            dialog.show();
    }
}
