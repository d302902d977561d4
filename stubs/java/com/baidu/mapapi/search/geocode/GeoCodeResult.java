/* Stand-in for Baidu's map search SDK GeoCodeResult (com.baidu.mapapi.search.geocode), written for
 * this project: the point found for a name, when error is NO_ERROR. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private final LatLng location;

    GeoCodeResult(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
