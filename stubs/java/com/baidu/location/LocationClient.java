/* Stand-in for Baidu's location SDK LocationClient (com.baidu.location), written for this project:
 * instead of locating the device, start() and requestLocation() deliver one fix for this machine's
 * test place to the registered listeners on the main thread. The place is read, at each fix, from
 * the Java system properties keepcar.location.latitude, keepcar.location.longitude and
 * keepcar.location.city (defaults: 39.915, 116.404, 北京市). The city is only given when the
 * option asks for address data. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROP_LATITUDE = "keepcar.location.latitude";
    public static final String PROP_LONGITUDE = "keepcar.location.longitude";
    public static final String PROP_CITY = "keepcar.location.city";

    private static final double DEFAULT_LATITUDE = 39.915;
    private static final double DEFAULT_LONGITUDE = 116.404;
    private static final String DEFAULT_CITY = "北京市";
    private static final float RADIUS_METRES = 30f;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    /** Starts the client and delivers the first fix. */
    public void start() {
        if (!started) {
            started = true;
            deliverFix();
        }
    }

    /** Stops the client; a fix not yet delivered is dropped. */
    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Delivers one more fix if the client is started. */
    public void requestLocation() {
        if (started) {
            deliverFix();
        }
    }

    private void deliverFix() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                // Every fix has the same 30 m radius and rereads the properties, unlike Baidu's
                // client, whose radius follows the real accuracy.
                BDLocation fix = new BDLocation(
                        doubleProperty(PROP_LATITUDE, DEFAULT_LATITUDE),
                        doubleProperty(PROP_LONGITUDE, DEFAULT_LONGITUDE),
                        RADIUS_METRES,
                        option.isNeedAddress() ? System.getProperty(PROP_CITY, DEFAULT_CITY) : null);
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    private static double doubleProperty(String name, double fallback) {
        String value = System.getProperty(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
