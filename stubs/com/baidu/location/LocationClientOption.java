// Stand-in for the Baidu location SDK's request options (the SDK is not served): whether the fix
// carries the address, and how often it repeats (0: once a start).
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;
    int scanSpan;
    String coorType = "gcj02";
    boolean openGps;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
