/* Stand-in for Baidu's map SDK MyLocationData (com.baidu.mapapi.map), written for this project: the
 * device position the map would mark when its location layer is on. The stand-in map draws
 * nothing, so the values given to the Builder are not kept. */
package com.baidu.mapapi.map;

public final class MyLocationData {

    MyLocationData() {
    }

    public static final class Builder {

        public Builder latitude(double latitude) {
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        /** Accuracy radius, in metres. */
        public Builder accuracy(float accuracy) {
            return this;
        }

        /** Heading, clockwise from north, 0-360 degrees. */
        public Builder direction(float direction) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData();
        }
    }
}
