/*
 * Holds a fixed development-mode switch and a logger that writes only while the switch is on. With
 * the flag false, developmentLog drops every message.
 */
package com.belrelor.keepcar.commons;

import android.text.TextUtils;
import android.util.Log;

/**
 * 该类可用来做一些定制操作,方法均是静态方法，通过类名直接调用即可
 *
 * 目前可配置: 1、开发模式<br>
 */
public class AppProfile {
    /**
     * 在开发过程中，日志的过滤使用该TAG
     */
    public static final String DevelopmentLog = "Development Log";
    /**
     * 是否是开发模式
     *
     * true: 开发模式<br>
     * false:发布模式
     */
    private static final boolean isDevelopmentMode = false;

    /**
     * 是否开发模式，决定是否输出日志等
     *
     * @return 如果是开发模式返回true, 否则返回false
     */
    public static boolean isDevelopmentMode() {
        return isDevelopmentMode;
    }

    /**
     * 开发模式日志信息
     *
     * @param msg 日志信息
     * @param formatArgs 格式化参数
     */
    public static void developmentLog(String msg, Object... formatArgs) {
        if (isDevelopmentMode()) {
            if (!TextUtils.isEmpty(msg)) {
                // Formats only when arguments are given, so developmentLog("id=%d", 5) logs "id=5"
                // while developmentLog("100%") is logged as is; both go out at error level under
                // the DevelopmentLog tag.
                if (formatArgs != null && formatArgs.length > 0) {
                    Log.e(DevelopmentLog, String.format(msg, formatArgs));
                }
                else {
                    Log.e(DevelopmentLog, msg);
                }
            }
        }
    }
}
