// Stand-in for the Baidu location SDK's options (outside location service, not available here).
// Takes the settings RegisterActivity gives; the stand-in LocationClient does not read them.
package com.baidu.location;

public class LocationClientOption {

    /** 定位模式 */
    public enum LocationMode {
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
