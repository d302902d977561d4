/* Stand-in for Baidu's map SDK LatLng (com.baidu.mapapi.model), written for this project: a point
 * given by latitude and longitude in degrees. */
package com.baidu.mapapi.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
