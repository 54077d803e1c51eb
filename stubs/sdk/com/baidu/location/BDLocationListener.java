// Stand-in for the Baidu location SDK's listener (outside location service, not available here).
// Receives the locations a LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
