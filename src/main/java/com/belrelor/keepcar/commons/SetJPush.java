/*
 * Switches JPush push on or off from stored settings; KeepCarApplication calls it once at startup.
 */
package com.belrelor.keepcar.commons;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.belrelor.keepcar.persistence.AppSettings;

public class SetJPush {
    public static void SetJPush(Context mContext) {
        // No stored nickname means the user is not logged in, so push is stopped.
        if (Commons.isNull(AppSettings.get(mContext, "nickName"))) {
            JPushInterface.stopPush(mContext);
        } else {
            // Each flag maps to "resumePush" or "stopPush", and push resumes only when both flags
            // are true; for example, totalRemind true with technicianServiceStatus false stops
            // push.
            String totalRemind = AppSettings.getBooleanValue(mContext, "totalRemind")
                    ? "resumePush" : "stopPush";
            String technicianServiceStatus = AppSettings.getBooleanValue(mContext,
                    "technicianServiceStatus") ? "resumePush" : "stopPush";
            if ("resumePush".equals(totalRemind) && "resumePush".equals(technicianServiceStatus)) {
                JPushInterface.resumePush(mContext);
            } else {
                JPushInterface.stopPush(mContext);
            }
        }
    }
}
