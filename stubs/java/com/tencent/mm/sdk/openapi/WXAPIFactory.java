/* Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this
 * project: WeChat Pay is a billing service, so the API it makes never pays. It reports the WeChat
 * client as not installed and not supporting the API, and sendReq sends nothing and returns false.
 * registerApp records the app id (see getRegisteredAppId). Only a test may change the answer, with
 * setInstalledForTest(true): then the client counts as installed and supporting the API, and
 * sendReq keeps the request (see getLastSentReq) and returns true; still nothing is paid and no
 * payment result ever comes back. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

    private static volatile boolean installedForTest;
    private static volatile String registeredAppId;
    private static volatile PayReq lastSentReq;

    private WXAPIFactory() {
    }

    /** The context is not used, so this may be called before an Activity is attached. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    /** For tests only: whether the WeChat client counts as installed. Defaults to false. */
    public static void setInstalledForTest(boolean installed) {
        installedForTest = installed;
        if (!installed) {
            lastSentReq = null;
        }
    }

    /** The app id last passed to registerApp, or null. */
    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    /** The request last accepted by sendReq while installed for a test, or null. */
    public static PayReq getLastSentReq() {
        return lastSentReq;
    }

    private static final class StandInApi implements IWXAPI {

        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        public boolean isWXAppInstalled() {
            return installedForTest;
        }

        public boolean isWXAppSupportAPI() {
            return installedForTest;
        }

        public boolean sendReq(PayReq req) {
            if (!installedForTest || req == null) {
                return false;
            }
            lastSentReq = req;
            return true;
        }
    }
}
