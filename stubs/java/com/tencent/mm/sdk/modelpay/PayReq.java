/* Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), written for this project: the
 * fields of a WeChat app-pay request, filled in by the caller. */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
