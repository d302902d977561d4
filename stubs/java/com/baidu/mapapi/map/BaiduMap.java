/* Stand-in for Baidu's map SDK BaiduMap (com.baidu.mapapi.map), written for this project: keeps the
 * map's status; the device-location layer and data are accepted and not kept. animateMapStatus
 * moves the map at once and reports start, change and finish, with the new status, to the
 * status-change listener on the main thread (nothing is reported once the MapView is destroyed). */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    /** Told when the map status (centre, zoom) changes. */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener statusListener;
    boolean destroyed;

    BaiduMap() {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusListener = listener;
    }

    /** Turns the device-location mark on or off; nothing is drawn, so this does nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The device position to mark; nothing is drawn, so this does nothing. */
    public void setMyLocationData(MyLocationData data) {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the map to the update's status; a status without a target keeps the current centre. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null || destroyed) {
            return;
        }
        LatLng target = update.status.target != null ? update.status.target : status.target;
        final MapStatus next = new MapStatus(target, update.status.zoom);
        // The new status is set before any listener call, so getMapStatus already returns it when
        // this returns; Baidu's map moves there over the animation.
        status = next;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                OnMapStatusChangeListener l = statusListener;
                if (destroyed || l == null) {
                    return;
                }
                l.onMapStatusChangeStart(next);
                l.onMapStatusChange(next);
                l.onMapStatusChangeFinish(next);
            }
        });
    }
}
