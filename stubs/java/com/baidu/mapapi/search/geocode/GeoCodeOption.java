/* Stand-in for Baidu's map search SDK GeoCodeOption (com.baidu.mapapi.search.geocode), written for
 * this project: what to look up by name, and in which city. */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String city;
    String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
