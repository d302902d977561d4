/* Stand-in for Baidu's map search SDK ReverseGeoCodeOption (com.baidu.mapapi.search.geocode),
 * written for this project: the point to find an address for. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
