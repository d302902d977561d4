/* Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this
 * project: WeChat Pay is a billing service, so the API it makes never pays. It reports the WeChat
 * client as not installed and not supporting the API, and sendReq sends nothing and returns false.
 * registerApp records the app id (see getRegisteredAppId). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

    private static volatile String registeredAppId;

    private WXAPIFactory() {
    }

    /** The context is not used, so this may be called before an Activity is attached. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    /** The app id last passed to registerApp, or null. */
    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    private static final class StandInApi implements IWXAPI {

        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        public boolean isWXAppInstalled() {
            return false;
        }

        public boolean isWXAppSupportAPI() {
            return false;
        }

        public boolean sendReq(PayReq req) {
            return false;
        }
    }
}
