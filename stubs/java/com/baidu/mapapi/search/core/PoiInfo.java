/* Stand-in for Baidu's map search SDK PoiInfo (com.baidu.mapapi.search.core), written for this
 * project: one place of interest in a search result. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
