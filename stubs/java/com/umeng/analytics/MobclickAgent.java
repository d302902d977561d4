/* Stand-in for Umeng's MobclickAgent (com.umeng.analytics), written for this project: no
 * analytics service is contacted; the calls do nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
