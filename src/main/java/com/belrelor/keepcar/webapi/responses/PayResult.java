/*
 * Maps the payment reply; result holds the signed parameters shown in the sample, kept as a PayMsg
 * object rather than raw text.
 */
package com.belrelor.keepcar.webapi.responses;

import com.belrelor.keepcar.model.PayMsg;

/**
 * 微信支付后台接口的返回值
 */
public class PayResult {

    /**
     * returnCode : 200
     * returnMsg : Success
     * result : {"appid":"YOUR_APP_ID","partnerid":"YOUR_PARTNER_ID","prepayid":"...","package":"Sign=WXPay","noncestr":"...","timestamp":"...","sign":"..."}
     */
    public String returnCode;
    public String returnMsg;
    public PayMsg result;

}
