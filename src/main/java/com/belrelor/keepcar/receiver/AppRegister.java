/*
 * Broadcast receiver that, for any broadcast it gets, creates a WeChat API object from the given
 * context and registers the app ID from Constants with it; the intent is not read.
 */
package com.belrelor.keepcar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrelor.keepcar.commons.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        /** send app_id to wechat **/
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(Constants.APP_ID);
    }
}
