/* Stand-in for Baidu's location SDK BDLocation (com.baidu.location), written for this project: one
 * location fix as delivered by LocationClient. */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;

    public BDLocation(double latitude, double longitude, float radius, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy of the fix, in metres. */
    public float getRadius() {
        return radius;
    }

    /** The city of the fix, or null when the client's option did not ask for address data. */
    public String getCity() {
        return city;
    }
}
