/* Part of the stand-in for Baidu's map search SDK (com.baidu.mapapi.search.geocode), written for
 * this project: the small table of places GeoCoder searches, with approximate coordinates in the
 * Baidu map frame. Most lie within a few kilometres of the Beijing default location
 * (39.915, 116.404); two are in Shanghai. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

final class PlaceTable {

    static final class Place {
        final String name;
        final String address;
        final String city;
        final LatLng location;

        Place(String name, String address, String city, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.location = new LatLng(lat, lng);
        }
    }

    static final Place[] PLACES = {
        new Place("天安门", "东城区东长安街", "北京市", 39.9151, 116.4039),
        new Place("故宫博物院", "东城区景山前街4号", "北京市", 39.9242, 116.4033),
        new Place("中国国家博物馆", "东城区东长安街16号", "北京市", 39.9111, 116.4077),
        new Place("人民大会堂", "西城区西长安街", "北京市", 39.9105, 116.3946),
        new Place("前门大街", "东城区前门大街", "北京市", 39.8998, 116.4042),
        new Place("王府井大街", "东城区王府井大街", "北京市", 39.9170, 116.4170),
        new Place("东单", "东城区东单北大街", "北京市", 39.9145, 116.4240),
        new Place("西单", "西城区西单北大街", "北京市", 39.9133, 116.3801),
        new Place("景山公园", "西城区景山西街44号", "北京市", 39.9310, 116.4030),
        new Place("北海公园", "西城区文津街1号", "北京市", 39.9320, 116.3950),
        new Place("北京站", "东城区毛家湾胡同甲13号", "北京市", 39.9097, 116.4340),
        new Place("天坛公园", "东城区天坛东里甲1号", "北京市", 39.8880, 116.4170),
        new Place("南锣鼓巷", "东城区南锣鼓巷", "北京市", 39.9430, 116.4100),
        new Place("外滩", "黄浦区中山东一路", "上海市", 31.2400, 121.4970),
        new Place("人民广场", "黄浦区人民大道", "上海市", 31.2360, 121.4810),
    };

    private PlaceTable() {
    }

    /** Great-circle distance in metres. */
    static double distanceMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** "北京市" and "北京" name the same city. */
    static boolean sameCity(String a, String b) {
        return stripShi(a).equals(stripShi(b));
    }

    private static String stripShi(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }
}
