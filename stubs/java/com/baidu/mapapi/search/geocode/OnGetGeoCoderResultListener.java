/* Stand-in for Baidu's map search SDK OnGetGeoCoderResultListener
 * (com.baidu.mapapi.search.geocode), written for this project: receives GeoCoder results on the
 * main thread. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
