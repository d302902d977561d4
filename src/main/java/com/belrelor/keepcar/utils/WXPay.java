/*
 * Starts a WeChat payment for one order: the caller sets the server URL, pid and a pay mark, then
 * calls pay. pay posts pid as the order number, and when the server answers with return code "1"
 * it builds a PayReq from the returned prepay data and hands it to the installed WeChat app,
 * saving the pay mark to AppSettings first. Results arrive asynchronously in the request callback,
 * which shows toasts on failure and finishes the calling Activity when WeChat accepts the request.
 */
package com.belrelor.keepcar.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.commons.Constants;
import com.belrelor.keepcar.persistence.AppSettings;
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

public class WXPay
{
    private HttpUtils httpUtils;
    private IWXAPI msgApi;
    private RequestParams params;
    private Context context;

    private String url;
    private String pid;
    private String payMark;

    public WXPay(Context context)
    {
        // The params built here are replaced on each pay call, and the WeChat API object is
        // created without an app ID, which pay registers later.
        httpUtils = new HttpUtils();
        msgApi = WXAPIFactory.createWXAPI(context, null);
        params = new RequestParams();
        this.context = context;
    }

    public void pay()
    {
        // Each call sends its own params, so a second pay() sends orderNo once.
        params = new RequestParams();
        // setUrl and setPid must be called before pay, since url and pid are only assigned by
        // their setters.
        params.addBodyParameter("orderNo", pid);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException e, String s)
            {
                AppProfile.developmentLog("exception: \n" + e + s);
                Toast.makeText(context, " : " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response)
            {
                // A null response or a body that is not valid JSON is dropped with no message to
                // the user.
                if (response != null && Commons.isValidJSON(response.result))
                {
                    Gson gson = new Gson();
                    PayResult payResult = gson.fromJson(response.result, PayResult.class);

                    // Only return code "1" counts as success; any other code is shown in a toast
                    // as code : message.
                    if ("1".equals(payResult.returnCode))
                    {
                        PayReq request = new PayReq();
                        request.appId = payResult.result.appId;
                        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
                        request.prepayId = payResult.result.prepayId;
                        // The package value is a fixed string; the signed fields come from the
                        // server response unchanged.
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr = payResult.result.nonceStr;
                        request.timeStamp = payResult.result.timestamp;
                        request.sign = payResult.result.sign;

                        msgApi.registerApp(Constants.APP_ID);

                        if (msgApi != null && msgApi.isWXAppSupportAPI()
                                && msgApi.isWXAppInstalled())
                        {
                            // save payMark
                            AppSettings.set(context, "payMark", payMark);

                            // sendReq returning true means the request was handed to WeChat, not
                            // that payment succeeded; the calling Activity is then finished, so
                            // context must be an Activity.
                            boolean isSuccess = msgApi.sendReq(request);
                            if (isSuccess)
                            {
                                // close the current page
                                Activity activity = (Activity) context;
                                activity.finish();
                            }
                        }
                        else
                        {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.no_webchat),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(
                                context,
                                payResult.returnCode + " : "
                                        + payResult.returnMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid)
    {
        this.pid = pid;
    }

    public String getPayMark()
    {
        return payMark;
    }

    public void setPayMark(String payMark)
    {
        this.payMark = payMark;
    }

}
