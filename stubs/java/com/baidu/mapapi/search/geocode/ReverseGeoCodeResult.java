/* Stand-in for Baidu's map search SDK ReverseGeoCodeResult (com.baidu.mapapi.search.geocode),
 * written for this project: the address of a point and the places near it, when error is
 * NO_ERROR. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng location;
    private final String address;
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng location, String address, List<PoiInfo> poiList) {
        this.location = location;
        this.address = address;
        // Never null here; Baidu's getPoiList can give null when no place lies near.
        this.poiList = poiList == null ? new ArrayList<PoiInfo>() : poiList;
    }

    /** The point that was looked up. */
    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** Places near the point, nearest first; empty, never null. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
