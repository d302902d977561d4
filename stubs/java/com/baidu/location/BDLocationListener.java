/* Stand-in for Baidu's location SDK BDLocationListener (com.baidu.location), written for this
 * project: receives the fixes a LocationClient delivers, on the main thread. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
