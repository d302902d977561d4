/* Stand-in for Baidu's map SDK SDKInitializer (com.baidu.mapapi), written for this project: the
 * stand-in map needs no set-up, so initialize() only accepts the context. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
