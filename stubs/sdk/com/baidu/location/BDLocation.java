// Stand-in for the Baidu location SDK's location result (outside location service, not available here).
// Carries only the address text that RegisterActivity reads.
package com.baidu.location;

public class BDLocation {
    private final String addrStr;

    BDLocation(String addrStr) {
        this.addrStr = addrStr;
    }

    /** 地址 */
    public String getAddrStr() {
        return addrStr;
    }
}
