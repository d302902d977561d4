/* Stand-in for Baidu's map search SDK GeoCoder (com.baidu.mapapi.search.geocode), written for this
 * project: looks names and points up in the small PlaceTable and hands the result to the listener
 * on the main thread. A reverse lookup gives the address of the nearest place (within 5 km) and
 * the places within 3 km, nearest first; a lookup by name finds a place in the given city whose
 * name matches (exactly, else by containment), else one whose address contains the text. No match
 * gives RESULT_NOT_FOUND. Nothing is delivered after destroy(). */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {

    private static final double ADDRESS_RADIUS_METRES = 5000;
    private static final double POI_RADIUS_METRES = 3000;
    private static final int MAX_POIS = 10;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks up a name; false if this coder was destroyed. */
    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final GeoCodeResult result = findByName(option.city, option.address);
        post(new Runnable() {
            public void run() {
                listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    /** Looks up a point; false if this coder was destroyed. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final ReverseGeoCodeResult result = findByPoint(option.location);
        post(new Runnable() {
            public void run() {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private void post(final Runnable deliver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!destroyed && listener != null) {
                    deliver.run();
                }
            }
        });
    }

    private static GeoCodeResult findByName(String city, String text) {
        String query = text == null ? "" : text.trim();
        PlaceTable.Place found = null;
        if (query.length() > 0) {
            List<PlaceTable.Place> inCity = new ArrayList<PlaceTable.Place>();
            for (PlaceTable.Place p : PlaceTable.PLACES) {
                if (city == null || city.trim().length() == 0 || PlaceTable.sameCity(city, p.city)) {
                    inCity.add(p);
                }
            }
            for (PlaceTable.Place p : inCity) {
                if (found == null && p.name.equals(query)) {
                    found = p;
                }
            }
            for (PlaceTable.Place p : inCity) {
                if (found == null && (p.name.contains(query) || query.contains(p.name))) {
                    found = p;
                }
            }
            for (PlaceTable.Place p : inCity) {
                if (found == null && (p.address.contains(query) || query.contains(p.address))) {
                    found = p;
                }
            }
        }
        GeoCodeResult result = new GeoCodeResult(found == null ? null : found.location);
        result.error = found == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR;
        return result;
    }

    private static ReverseGeoCodeResult findByPoint(final LatLng point) {
        List<PlaceTable.Place> byDistance = new ArrayList<PlaceTable.Place>();
        if (point != null) {
            for (PlaceTable.Place p : PlaceTable.PLACES) {
                byDistance.add(p);
            }
            Collections.sort(byDistance, new Comparator<PlaceTable.Place>() {
                public int compare(PlaceTable.Place a, PlaceTable.Place b) {
                    return Double.compare(PlaceTable.distanceMetres(point, a.location),
                            PlaceTable.distanceMetres(point, b.location));
                }
            });
        }
        if (byDistance.isEmpty()
                || PlaceTable.distanceMetres(point, byDistance.get(0).location) > ADDRESS_RADIUS_METRES) {
            ReverseGeoCodeResult none = new ReverseGeoCodeResult(point, null, null);
            none.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return none;
        }
        PlaceTable.Place nearest = byDistance.get(0);
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (PlaceTable.Place p : byDistance) {
            if (pois.size() >= MAX_POIS || PlaceTable.distanceMetres(point, p.location) > POI_RADIUS_METRES) {
                break;
            }
            PoiInfo info = new PoiInfo();
            info.name = p.name;
            info.address = p.address;
            info.location = p.location;
            pois.add(info);
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(point, nearest.city + nearest.address, pois);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        return result;
    }
}
