/* Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), written for this project: the
 * calls the app makes to the WeChat client. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(PayReq req);
}
