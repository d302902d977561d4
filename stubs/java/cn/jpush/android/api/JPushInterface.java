/* Stand-in for JPush's JPushInterface (cn.jpush.android.api), written for this project: no push
 * service is contacted; it only keeps whether push is stopped or resumed, for this process. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean stopped;

    private JPushInterface() {
    }

    /** Accepted; the stand-in writes no log either way. */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing to connect to; push starts out resumed. */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Activity lifecycle report; nothing to do without a push service. */
    public static void onResume(Context context) {
    }

    /** Activity lifecycle report; nothing to do without a push service. */
    public static void onPause(Context context) {
    }
}
