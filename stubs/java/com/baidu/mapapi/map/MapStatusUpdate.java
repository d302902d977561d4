/* Stand-in for Baidu's map SDK MapStatusUpdate (com.baidu.mapapi.map), written for this project: a
 * change of map status to hand to BaiduMap.animateMapStatus. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
