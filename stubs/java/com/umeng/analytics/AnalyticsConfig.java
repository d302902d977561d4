/* Stand-in for Umeng's AnalyticsConfig (com.umeng.analytics), written for this project: no
 * analytics service is contacted; settings are accepted and do nothing. */
package com.umeng.analytics;

public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
