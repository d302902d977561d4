/* Stand-in for Baidu's location SDK LocationClientOption (com.baidu.location), written for this
 * project: the settings a LocationClient is given. Only "need address" changes what the stand-in
 * delivers; the mode and coordinate type are accepted and have no effect on its fixed place. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Whether fixes carry address data (the city). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }
}
